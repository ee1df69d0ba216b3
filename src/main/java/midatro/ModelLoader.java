/*
 * Turns a named resource into models; M3GModelLoader returns null for names it does not handle.
 */
package midatro;

import java.io.IOException;

public interface ModelLoader
{
	public Model[] load(String filename) throws IOException;
}
