/*
 * Steps through a face array in index order, reading the shared array directly; nextElement past
 * the last face throws ArrayIndexOutOfBoundsException.
 */
package primitives;

import java.util.Enumeration;

final class FaceEnumerator implements Enumeration {
    private Face[] faces;
    private int index = 0;
    
    public FaceEnumerator(CollisionMesh mesh, Face[] faces) {
        this.faces = faces;
    }

    public final boolean hasMoreElements() {
        if (index < faces.length) {
            return true;
        } else {
            return false;
        }
    }

    public final Object nextElement() {
        return faces[index++];
    }

}
