/*
 * Declares a single no-argument update callback for implementers to run.
 */
package unnamed;

public interface Ticker {

    void update();
}
