/*
 * Table name constants used by the Room schema.
 */
package com.elmeno.ncomgateway.core.database.common

object DatabaseConst {
    // table names
    const val TABLE_NAME_DEVICE  = "tb_device"
}
