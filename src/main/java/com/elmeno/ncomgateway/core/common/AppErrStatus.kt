/*
 * Defines integer status codes: zero for success, negative values for errors.
 */
package com.elmeno.ncomgateway.core.common

object AppErrStatus{

    //成功
    const val RET_OK = 0x0000

    //发送命令为空
    const val ERR_CMD_EMPTY = -5002

    //没有设备
    const val ERR_CONN_NO_DEVICE = -4203

}
