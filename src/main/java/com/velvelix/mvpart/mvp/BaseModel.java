/*
 * Model whose onDestroy does nothing, for models with nothing to release.
 */
package com.velvelix.mvpart.mvp;

public class BaseModel implements IModel {
    @Override
    public void onDestroy() {
    }
}
