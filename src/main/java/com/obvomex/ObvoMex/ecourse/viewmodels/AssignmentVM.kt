package com.obvomex.ObvoMex.ecourse.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvomex.ObvoMex.ecourse.model.Available_Courses

/**
 * An assignment step whose file is uploaded (UploadFileRunnable): the step, and whether an upload
 * is running.
 */
class AssignmentVM : ViewModel() {

    var step: Available_Courses.Result.Course.Lessons.Steps? = null
    val loading = MutableLiveData<Boolean>()
}
