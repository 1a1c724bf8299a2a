package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.QuizDetailQuestion;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * One question of a quiz ("quiz_detail_option" argument, JSON): its number, text and answers.
 * Next needs an answer picked; a right one adds its points in QuizFlowActivity, which then shows
 * the next question or, after the last, the result.
 */
public class QuizFlowFragment extends BaseFragment {

    private QuizDetailQuestion question;
    private RadioGroup options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_flow, container, false);
        question = ConversionHelper.objectFromJson(getArguments().getString("quiz_detail_option"), QuizDetailQuestion.class);
        ((TextView) view.findViewById(R.id.tv_question_no)).setText(getString(R.string.quiz_question_no, question.getSeq_no(), question.getTotal_no()));
        ((TextView) view.findViewById(R.id.tv_question)).setText(question.getQuestion());
        options = view.findViewById(R.id.rg_options);
        if (question.getOptions() != null) {
            for (int i = 0; i < question.getOptions().size(); i++) {
                RadioButton option = new RadioButton(getActivity());
                option.setId(View.generateViewId());
                option.setTag(i);
                option.setText(question.getOptions().get(i).getOption());
                options.addView(option);
            }
        }
        options.setOnCheckedChangeListener((group, checkedId) -> quiz().setIsAnswerOptionSelected(true));
        Button next = view.findViewById(R.id.btn_next);
        next.setText(question.getSeq_no() >= question.getTotal_no() ? R.string.quiz_done : R.string.quiz_next);
        next.setOnClickListener(v -> onNext());
        return view;
    }

    private QuizFlowActivity quiz() {
        return (QuizFlowActivity) getActivity();
    }

    private void onNext() {
        View checked = options.findViewById(options.getCheckedRadioButtonId());
        if (checked == null) {
            Toast.makeText(getActivity(), R.string.quiz_pick_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        QuizDetailQuestion.Option picked = question.getOptions().get((Integer) checked.getTag());
        if (picked.isCorrect()) {
            quiz().refreshPoints(picked.getPoints());
        }
        // seq_no counts from 1, so it is the index of the next question (the count after the last).
        quiz().onNextButtonClicked(question.getSeq_no());
    }
}
