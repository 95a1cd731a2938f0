// Stand-in for the Kotlin runtime's Unit (not served under this name).
package kotlin;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
