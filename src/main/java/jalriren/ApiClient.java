/*
 * Java proxy for an object living in Go, identified by an integer reference number; constructors
 * obtain or accept that number and register it with Seq so the Go object stays alive with this
 * wrapper, and macPortal is carried out in native code.
 */
package jalriren;

import go.Seq;

import java.util.Arrays;

public final class ApiClient implements Seq.Proxy {
    static {
        Jalriren.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        // Hands the same reference number to Go while keeping this proxy registered.
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public ApiClient() {
        this.refnum = __NewApiClient();
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Wraps an existing Go-side reference rather than creating a new object.
     */
    ApiClient(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public native String macPortal(String url, String mac) throws Exception;
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ApiClient)) {
            return false;
        }
        final ApiClient other = (ApiClient) obj;
        // Fields are not compared, so any two ApiClient instances are equal.
        return true;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ApiClient").append("{");
        return b.append("}").toString();
    }
    
    private static native int __NewApiClient();
}
