// Stand-in for the receipt printer SDK's result callback: a() on success, b() on failure.
package f.a.b;

public interface d_2 {

    void a();

    void b();
}
