/*
 * Shows the result of a finished quiz step. The step arrives as JSON in the "QuizStep" intent
 * extra and is parsed with Gson. Its answered questions go to QuizResultAdaptor for the list, and
 * the share of them answered correctly is shown as a percentage. The only button returns through
 * onBackPressed.
 */
package com.obvomex.ObvoMex.ecourse.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.adaptors.QuizResultAdaptor
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.setBackColor

class QuizResultActivity : ECourseBaseActivity() {
    private lateinit var adapter: QuizResultAdaptor
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_result)
        // A missing extra makes fromJson return null, which initialiseView then rejects through
        // its !! on steps.
        initialiseView(
            Gson().fromJson(
                intent.getStringExtra("QuizStep"),
                Available_Courses.Result.Course.Lessons.Steps::class.java
            )
        )
        onClick()
    }

    private fun onClick() {
        findViewById<AppCompatButton>(R.id.btnNextStep).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initialiseView(steps: Available_Courses.Result.Course.Lessons.Steps?) {
        setScreenTitle("Quiz Result")
        setSupportActionBar(toolbar1)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.combined_shape)
        setToolbar(false)
        val clMain = findViewById<ConstraintLayout>(R.id.clMain)
        clMain.setBackColor(Color.parseColor(PrefManager.backgroundColor))

        adapter = QuizResultAdaptor(this)
        findViewById<RecyclerView>(R.id.rvQuizResult).adapter = adapter

        // Only answered questions are shown and scored
        val questions = steps!!.questions.filter { it.selectedOption != null }
        adapter.setQuestions(questions)

        // The !! below cannot fail, because the filter above kept only questions that have a
        // selected option.
        var score = 0
        for (q in questions) {
            if (q.selectedOption!!.correct) score++
        }
        //Score in percentage
        val value = if (questions.isEmpty()) 0.0 else score * 100.0 / questions.size
        // format uses the device's default locale, so the decimal separator may be a comma.
        val result = "%.2f".format(value)
        findViewById<AppCompatTextView>(R.id.tvTotalScore).text = "Total Score : $result%"
        findViewById<AppCompatTextView>(R.id.tvTotalScore).setTextColor(Color.parseColor(PrefManager.textColor))
    }


}
