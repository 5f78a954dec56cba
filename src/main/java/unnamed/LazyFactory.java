package unnamed;

public class LazyFactory {

    public static final <T> SafeLazy<T> create(Initializer<? extends T> initializer) {
        Checks.checkNotNullParameter(initializer, "initializer");

        return new SafeLazyImpl<T>(initializer, null, 2, null);

    }

}
