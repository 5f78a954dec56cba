package unnamed;

public final class ModelTypes {

    /**
     * Base of the models.
     */
    public abstract static class BaseModel {
    }
}
