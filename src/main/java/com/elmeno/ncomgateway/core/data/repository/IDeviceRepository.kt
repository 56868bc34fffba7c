/*
 * Empty interface implemented by DeviceRepository; it declares no members.
 */
package com.elmeno.ncomgateway.core.data.repository

interface IDeviceRepository {
}
