package unnamed;

public interface Ticker {

    void tick();
}
