package unnamed;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }

    // Always fails: the phenotype context has to be set up before a value can be read.
    public Object get() {
        // The first call creates ShapeTransform.backend; later calls leave it unchanged, and every
        // call still throws.
        if (ShapeTransform.backend == null) {
            ShapeTransform.backend = new BackendException();
        }
        synchronized (ShapeTransform.lock) {
        }
        throw new IllegalStateException("Must call PhenotypeContext.setContext() first");
    }
}
