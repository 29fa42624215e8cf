/*
 * Caches one MutableLiveData per class in two maps, one for single results and one for lists. Each
 * is created on first request and lives as long as the view model.
 */
package com.zaldanor.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zaldanor.base.model.Resource

/**
 * Keeps one observable per class: getObservable(X) for the results of message X,
 * getListObservable(E) for lists of E. The same class always gives the same observable until
 * clearObservable drops it.
 */
open class BaseViewModel : ViewModel() {

    private val observables = HashMap<Class<*>, MutableLiveData<*>>()

    /**
     * A separate map lets one class have both a single and a list observable, for example for User
     * and List<User>.
     */
    private val listObservables = HashMap<Class<*>, MutableLiveData<*>>()

    /**
     * The cast is unchecked: the map stores MutableLiveData<*>, and only the key class ties each
     * value to its type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObservable(clazz: Class<T>): MutableLiveData<Resource<T>> =
        observables.getOrPut(clazz) { MutableLiveData<Resource<T>>() } as MutableLiveData<Resource<T>>

    inline fun <reified T> getObservable(): MutableLiveData<Resource<T>> = getObservable(T::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <E> getListObservable(clazz: Class<E>): MutableLiveData<Resource<List<E>>> =
        listObservables.getOrPut(clazz) { MutableLiveData<Resource<List<E>>>() } as MutableLiveData<Resource<List<E>>>

    inline fun <reified E> getListObservable(): MutableLiveData<Resource<List<E>>> = getListObservable(E::class.java)

    /** Drops the observables of the class with their last values; the next get makes new empty ones. */
    fun clearObservable(clazz: Class<*>) {
        observables.remove(clazz)
        listObservables.remove(clazz)
    }
}
