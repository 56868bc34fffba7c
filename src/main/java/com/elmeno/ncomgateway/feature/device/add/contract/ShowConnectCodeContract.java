/*
 * Declares the model, view and presenter roles of the connect-code screen for the MVP library;
 * only the presenter adds an operation, which takes a BLE device to add.
 */
package com.elmeno.ncomgateway.feature.device.add.contract;

import com.elmeno.ble.NlsBleDevice;
import com.velvelix.mvpart.mvp.IModel;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;

public interface ShowConnectCodeContract {
    interface Model extends IModel {

    }

    interface View extends IView {

    }

    interface Presenter extends IPresenter {
        void addDevice(NlsBleDevice nlsBleDevice);
    }
}
