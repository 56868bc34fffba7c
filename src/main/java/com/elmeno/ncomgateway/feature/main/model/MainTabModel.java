/*
 * Model behind the main tab presenter for the lock-display permission check state; the getter
 * reports true on every call.
 */
package com.elmeno.ncomgateway.feature.main.model;

import com.elmeno.ncomgateway.feature.main.contract.MainTabContract;
import com.velvelix.mvpart.mvp.BaseModel;

public class MainTabModel extends BaseModel implements MainTabContract.Model {

    @Override
    public boolean getLockDisplayPermissionCheckState() {
        return true;
    }

    @Override
    public void setLockDisplayPermissionCheckState(boolean isChecked) {

    }
}
