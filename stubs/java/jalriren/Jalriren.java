// Stand-in for the gomobile-generated package class jalriren.Jalriren (its Go core, libgojni.so, is native code for
// Android only): touch() initialises the go.Seq stand-in, which loads no native library.
package jalriren;

import go.Seq;

public abstract class Jalriren {

    static {
        Seq.touch();
    }

    private Jalriren() {
    }

    // Called by ApiClient's static initialiser; running it has loaded this class.
    public static void touch() {
    }
}
