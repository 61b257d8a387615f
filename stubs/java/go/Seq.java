// Stand-in for the gomobile runtime go.Seq (its Go core, libgojni.so, is native code for Android only): it does not load
// libgojni.so, which can't exist here. Go objects are made by the Robolectric shadow of jalriren.ApiClient's native
// methods, which owns them, so there is no Go side whose reference counts need keeping.
package go;

public abstract class Seq {

    // A Java object that stands for a Go object, identified by its refnum.
    public interface Proxy {
        int incRefnum();
    }

    private Seq() {
    }

    // Gomobile's generated classes call this to make sure the runtime is initialised; nothing to initialise here.
    public static void touch() {
    }

    // Gomobile counts one Go reference per Java proxy: no Go side here, so nothing to count.
    public static void trackGoRef(int refnum, Proxy proxy) {
    }

    public static void incGoRef(int refnum, Proxy proxy) {
    }
}
