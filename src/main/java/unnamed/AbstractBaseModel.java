/*
 * Abstract base model type that adds nothing to ModelTypes.BaseModel.
 */
package unnamed;

public abstract class AbstractBaseModel extends ModelTypes.BaseModel {
}
