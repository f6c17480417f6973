package unnamed;

/** Three values handed on together (the citizen list: channel code, channel name, its UserEntry list). */
public final class TypedArrayWrapper {
    public final Object first;
    public final Object second;
    public final Object third;

    public TypedArrayWrapper(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
