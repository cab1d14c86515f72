/*
 * Wraps a SearchView as an Observable that emits the query on every text change and again on
 * submit, so a typed-then-submitted query arrives twice.
 */
package com.jalvozo.root.utils

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxSearchObservable {

    fun fromView(searchView: SearchView) : Observable<String>{
        // A PublishSubject only passes on text typed after subscription; earlier queries are lost.
        val subject = PublishSubject.create<String>()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                subject.onNext(s)
                return true
            }

            override fun onQueryTextChange(text: String): Boolean {
                subject.onNext(text)
                return true
            }
        })
        return subject
    }
}
