package com.elmeno.common.entity

/**
 * check box的状态对象
 *
 */
data  class  CheckBoxState(var isChecked : Boolean = false,var isEnabled : Boolean = true)
