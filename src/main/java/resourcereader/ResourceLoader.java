/*
 * Contract for opening named resources as streams or loaded objects.
 */
package resourcereader;

import java.io.DataInputStream;

public interface ResourceLoader {
    
    public abstract DataInputStream openStream(String resourceName);
	
    public abstract Object loadResource(String resourceName);
}
