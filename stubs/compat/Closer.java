// Stand-in for the library type that TaskRunnable kind 2 closes after its block has run.
package compat;

public interface Closer {
    void finish();
}
