// Stand-in for the media-compat library's session callback (not served under this name).
package android.support.v4.media.session;

public abstract class k_2 {
    public k_2() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d(String mediaId) {
    }

    public void e(String query) {
    }

    public void f(long position) {
    }

    public void g() {
    }

    public void h() {
    }

    public void i() {
    }
}
