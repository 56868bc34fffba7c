/*
 * Creates ViewModels by reflection: it looks up the requested class by name, finds a public
 * constructor taking a single DeviceRepository, and calls it with the shared repository. Any
 * failure, such as a missing constructor or one that throws, is logged and rethrown as
 * IllegalArgumentException. Every ViewModel built through this factory must declare that
 * constructor.
 */
package com.elmeno.ncomgateway.core.data.vmfactorary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository

class DeviceViewModelFactory(
    private val repository: DeviceRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val className: String = modelClass.name

        // Use reflection to create an instance of the class with the repository provided.
        val model: ViewModel? = try {
            val viewModelClass = Class.forName(className)
            val cons = viewModelClass.getConstructor(DeviceRepository::class.java)
            cons.newInstance(repository) as ViewModel
        } catch (e: Exception) {
            NLogUtil.e("DeviceViewModelFactory create error! msg: ${e.message}")
            e.printStackTrace()
            throw IllegalArgumentException("Cannot create an instance of $className", e)
        }
        NLogUtil.i("viewModel is null? : ${model == null}")
        return model as T
    }
}
