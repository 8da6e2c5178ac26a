package app.storage;

import java.io.Serializable;

/**
 * Base of the beans that are stored as JSON.
 */
public class BaseBean implements Serializable {
}
