/*
 * Shows a quiz review list in which each row has a question's number and title, then the correct
 * option's text. When the user's chosen option was wrong, that option also appears in one of two
 * wrong-answer rows. The list stays empty until setQuestions supplies the questions.
 * onBindViewHolder reads each question's selectedOption and options, and takes its text colour
 * from PrefManager.
 */
package com.obvomex.ObvoMex.ecourse.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class QuizResultAdaptor(val context: Context) :
    RecyclerView.Adapter<QuizResultAdaptor.MainViewHolder>() {

    private var questions: List<Available_Courses.Result.Course.Lessons.Steps.Questions> = emptyList()

    /**
     * Replaces the whole list and rebinds every visible row, so callers pass the complete result
     * set each time.
     */
    fun setQuestions(questionsList: List<Available_Courses.Result.Course.Lessons.Steps.Questions>) {
        this.questions = questionsList
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds only set text and
     * visibility.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvQuestionNo: RobotoBoldTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvQuestionNo) as RobotoBoldTextView;
        var tvQuestion: RobotoRegularTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvQuestion) as RobotoRegularTextView;
        var clCorrectOption: ConstraintLayout? = itemView.findViewById(R.id.clCorrectOption) as ConstraintLayout;
        var tvCorrectOption: RobotoMediumTextView? = itemView.findViewById(R.id.tvCorrectOption) as RobotoMediumTextView;
        var clWrongOption1: ConstraintLayout? = itemView.findViewById(R.id.clWrongOption1) as ConstraintLayout;
        var tvWrongOption1: RobotoMediumTextView? = itemView.findViewById(R.id.tvWrongOption1) as RobotoMediumTextView;
        var clWrongOption2: ConstraintLayout? = itemView.findViewById(R.id.clWrongOption2) as ConstraintLayout;
        var tvWrongOption2: RobotoMediumTextView? = itemView.findViewById(R.id.tvWrongOption2) as RobotoMediumTextView;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizResultAdaptor.MainViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_quiz_result, parent, false)
        return QuizResultAdaptor.MainViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val model = questions[position];

        // Numbering is one-based: position 0 shows "QUESTION 1".
        holder.tvQuestionNo?.text = "QUESTION " + (position + 1)
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        holder.tvQuestionNo?.setTextColor(Color.parseColor(PrefManager.textColor))

        holder.tvQuestion?.text = model.title
        holder.tvQuestion?.setTextColor(Color.parseColor(PrefManager.textColor))

        // Rows are recycled, so both wrong rows are hidden first. Otherwise a row last bound to a
        // wrong answer would still show it after being rebound to a correct one.
        holder.clWrongOption1?.visibility = View.GONE
        holder.clWrongOption2?.visibility = View.GONE

        if (model.selectedOption.correct){
            holder.tvCorrectOption?.text = model.selectedOption.description
        } else{
            // first throws NoSuchElementException if no option is marked correct.
            val correctOption = model.options.first { it.correct}
            holder.tvCorrectOption?.text = correctOption.description
            holder.tvWrongOption1?.text = model.selectedOption.description
            holder.tvWrongOption2?.text = model.selectedOption.description

            // The wrong answer is shown above or below the correct one, following the option order
            if (model.options.indexOf(correctOption) > model.options.indexOf(model.selectedOption)){
                // Reached when the chosen option's index is lower than the correct one's. For
                // example, chosen 0 and correct 2 shows slot 2. A chosen option missing from
                // options has index -1 and also lands here.
                holder.clWrongOption1?.visibility = View.GONE
                holder.clWrongOption2?.visibility = View.VISIBLE
            } else{
                holder.clWrongOption1?.visibility = View.VISIBLE
                holder.clWrongOption2?.visibility = View.GONE
            }

        }


    }

    override fun getItemCount(): Int {
        return questions.size
    }
}
