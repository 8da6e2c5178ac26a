package app.model.base;

/**
 * The view side of a presenter.
 */
public interface BaseModel {
}
