/*
 * Model for the connect-code screen; it adds nothing to BaseModel, and the contract gives it no
 * methods.
 */
package com.elmeno.ncomgateway.feature.device.add.model;

import com.elmeno.ncomgateway.feature.device.add.contract.ShowConnectCodeContract;
import com.velvelix.mvpart.mvp.BaseModel;

public class ShowConnectCodeModel extends BaseModel implements ShowConnectCodeContract.Model{
}
