package com.elmeno.common.entity

/**
 * 通用的可以多选
 *
 */
data  class  MultiSelectItem<T>(val item : T, var isSelected : Boolean = false)
