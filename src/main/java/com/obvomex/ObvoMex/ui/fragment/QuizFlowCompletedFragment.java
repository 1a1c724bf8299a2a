package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The result of a quiz: right answers out of the questions and the points earned, saved once on
 * the server (feed completion and coins). From here the user shares the result, earns more with
 * other quizzes, or closes the quiz.
 */
public class QuizFlowCompletedFragment extends BaseFragment {

    private static final String KEY_SAVED = "quiz_saved";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_quiz_flow_completed, container, false);
        final QuizFlowActivity quiz = (QuizFlowActivity) getActivity();
        ((TextView) view.findViewById(R.id.tv_quiz_score)).setText(getString(R.string.quiz_score,
                quiz.getRightAnswersNo(), quiz.getTotalQuestions()));
        ((TextView) view.findViewById(R.id.tv_quiz_points)).setText(getString(R.string.quiz_points,
                new java.text.DecimalFormat("#.##").format(quiz.getPoints())));
        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            Bitmap picture = AppUtils.getBitmapFromView(view);
            quiz.onShareButtonClicked(picture, v, view);
        });
        view.findViewById(R.id.btn_earn_more).setOnClickListener(v -> quiz.onErnMorePointsButtonClicked());
        view.findViewById(R.id.btn_done).setOnClickListener(v -> quiz.onDoneButtonClicked(true));
        if (getArguments() == null || !getArguments().getBoolean(KEY_SAVED)) {
            quiz.savePointsOnserver();
            if (getArguments() != null) getArguments().putBoolean(KEY_SAVED, true);
        }
        return view;
    }
}
