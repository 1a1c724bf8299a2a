/*
 * Runs one quiz as a sequence of fragments. The launching intent carries a feed item as JSON, and
 * a background thread fetches the quiz detail. Each question is then handed to a QuizFlowFragment
 * as JSON in its arguments. The hosted fragments call the public methods here to advance pages,
 * add points, mark that an answer was picked, finish, save results and share. Score state (points,
 * rightAnswersNo) and navigation state (pageNo, quizQuestionCount) live in this activity and are
 * read back through the getters. The quiz detail must have arrived before onNextButtonClicked
 * runs, because that method reads quizResponse.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Nflpa.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.QuizDetailQuestion;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowCompletedFragment;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

public class QuizFlowActivity extends BaseActivity {

    private String quizShareText;
    private String quizShareUrl;
    private NewsFeedItem newsFeedItem;
    /**
     * Copied from the feed item in onCreate: id is the content id used for the detail request, and
     * quiz_card_id is the feed item's own id used when reporting completion.
     */
    private String ImageUrl, id, quiz_card_id;
    private boolean isadfollowup;
    /**
     * Stays 0 until a detail response with questions arrives; onBackPressed compares pageNo
     * against it.
     */
    private int quizQuestionCount = 0;
    /**
     * Running sum of what refreshPoints adds; savePointsOnserver sends it to CoinManager.
     */
    private double points = 0;
    private int rightAnswersNo = 0;
    private QuizDetailResponse quizResponse;
    private boolean isAnswerOptionSelected = false;
    /**
     * Counts Next presses; onDoneButtonClicked sets it to quizQuestionCount when it jumps to the
     * completed screen, which allows back navigation from then on.
     */
    private int pageNo = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.removeToolBar(this);

        // The extra must be present and must hold NewsFeedItem JSON, because the item's content is
        // dereferenced right away before any UI is shown.
        String questionObjectString = getIntent().getExtras().getString("extra_quiz_feed_item");
        newsFeedItem  = ConversionHelper.objectFromJson(questionObjectString, NewsFeedItem.class);
        id = String.valueOf(newsFeedItem.getContent().getId());
        ImageUrl = newsFeedItem.getAftyDiscussionImageUrl();
        quiz_card_id = newsFeedItem.getId();
        isadfollowup = newsFeedItem.getContent().isAllow_ad_followup();

        // The loader is shown before the network call, and the finally block below hides it on
        // success, on a server error and on an exception.
        findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request runs off the main thread; without an access token no request is
                    // made and a warning dialog is shown instead.
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if(accessToken != null) {
                        Response response = RestContext.getquizDetail(accessToken.getAccessToken(), id);
                        if (response.isSuccess()) {
                            // Kept in the field so onNextButtonClicked can later fetch questions
                            // by index.
                            quizResponse = (QuizDetailResponse) response;
                            onQuizDetailResponse(quizResponse);

                        } else {
                            showResponseError(response);
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        showWarningDialog(getString(com.obvomex.ObvoMex.R.string.warning_access_token));
                    }
                } catch (Exception ex){
                    AndroidLogger.logException(ex.getMessage());
                    showWarningDialog(getString(com.obvomex.ObvoMex.R.string.something_went_wrong));
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });
                }

            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        // On the first page, leaving is allowed until an answer option has been selected. On the
        // completion page (pageNo equals quizQuestionCount) it is always allowed. Anywhere in
        // between, a toast asks the user to finish; for example, with 5 questions and 2 Next
        // presses, pageNo is 2 and back is refused.
        if (pageNo == 0) {
            if(isAnswerOptionSelected){
                Toast.makeText(this,getString(com.obvomex.ObvoMex.R.string.text_msg_complete_quiz),Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
            }
        } else if (pageNo == quizQuestionCount) {
            super.onBackPressed();
        } else {
            Toast.makeText(this,getString(com.obvomex.ObvoMex.R.string.text_msg_complete_quiz),Toast.LENGTH_LONG).show();
        }
    }

    private void onQuizDetailResponse(final QuizDetailResponse quizResponse) {
        runOnUiThread (new Runnable() {
            @Override
            public void run() {
                // Returns early on a null response; an empty question list also leaves no fragment
                // shown.
                if (quizResponse == null) return;
                quizShareUrl = quizResponse.getCustom_url();
                List<QuizDetailQuestion> questions = quizResponse.getQuestions();
                if(questions.size()>0){
                    int i=0;
                    // Numbers the questions from 1 and stores the total on each one, so each
                    // question carries its own position; the second of five gets seq_no 2 and
                    // total_no 5.
                    for(QuizDetailQuestion question : questions){
                        question.setSeq_no(++i);
                        question.setTotal_no(questions.size());
                    }
                    quizQuestionCount = quizResponse.getQuestions().size();
                    QuizDetailQuestion question = quizResponse.getQuestions().get(0);
                    String quizDetailquestnObjectString = ConversionHelper.objectToJson(question);
                    Bundle bundle = new Bundle();
                    bundle.putString("quiz_detail_option",quizDetailquestnObjectString);
                    // Only the first question is shown here; the later ones come from
                    // onNextButtonClicked.
                    getSegueBuilderTo(QuizFlowFragment.class).withArgs(bundle).segueTo();
                }
            }
        });
    }

    /**
     * nextPosition is a zero-based index into the question list, and a value equal to the count
     * means the quiz is over. With 3 questions, passing 1 shows the second question and passing 3
     * shows the completed fragment.
     */
    public void onNextButtonClicked(int nextPosition) {
        pageNo++;
        if (nextPosition == quizQuestionCount) {
            Bundle bundle = new Bundle();
            getSegueBuilderTo(QuizFlowCompletedFragment.class).withArgs(bundle).segueTo();
        } else {
            QuizDetailQuestion question = quizResponse.getQuestions().get(nextPosition);
            String quizDetailquestnObjectString = ConversionHelper.objectToJson(question);
            Bundle bundle = new Bundle();
            bundle.putString("quiz_detail_option",quizDetailquestnObjectString);
            getSegueBuilderTo(QuizFlowFragment.class).withArgs(bundle).segueTo();
        }
    }

    /**
     * Each call adds that answer's points and also counts one more correct answer, so every call
     * raises rightAnswersNo whatever the points value.
     */
    public void refreshPoints(double rightAnswersPoint) {
        points = points + rightAnswersPoint;
        rightAnswersNo++;
    }

    public int getRightAnswersNo(){
        return rightAnswersNo;
    }

    public double getPoints() {
        return points;
    }

    public String getImageUrl(){
        return ImageUrl;
    }

    public int getTotalQuestions(){
        return quizQuestionCount;
    }

    public void setIsAnswerOptionSelected(boolean isAnswerOptionSelected){
        this.isAnswerOptionSelected = isAnswerOptionSelected;
    }

    /**
     * With isEarnPoints the activity just closes. Otherwise it shows the completed screen and sets
     * pageNo to the count, so back is allowed afterwards.
     */
    public void onDoneButtonClicked(boolean isEarnPoints) {
        if (isEarnPoints) {
            finish();
        } else {
            pageNo = quizQuestionCount;
            Bundle bundle = new Bundle();
            getSegueBuilderTo(QuizFlowCompletedFragment.class).withArgs(bundle).segueTo();
        }
    }

    /**
     * Opens FeedActivity on its quiz tab in a new task with the old task cleared, so this activity
     * goes away with that task.
     */
    public void onErnMorePointsButtonClicked() {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("TAB_NAME", "quiz");
        startActivity(intent);
    }

    /**
     * Starts two separate requests: one marks the feed card as completed, the other adds the
     * accumulated points to the coin balance. Each one reports its own failure. On success, the
     * completion callback updates the user's attempts, sends an analytics event and broadcasts the
     * feed item id under "item".
     */
    public void savePointsOnserver() {
        findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read before the call so the callback can update this user's attempts count.
                    final MainUser user = AppSession.getInstance().getMainUser();
                    RestContext.feedCompletionAsync(String.valueOf(quiz_card_id), newsFeedItem.getType(),
                            new OnResultListener<Response>() {
                                @Override public void onResult(Response response) {
                                    if(!response.isSuccess()){
                                        QuizFlowActivity.this.showResponseError(response);
                                        return;
                                    }
                                    FeedCompletionResponse feedresponse = (FeedCompletionResponse) response;
                                    user.setUser_attempts(feedresponse.getUser_attempts());
                                    AppDelegate.getInstance().getGoogleAnalyticsProvider()
                                            .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_QUIZ, newsFeedItem.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
                                    intent.putExtra("item", newsFeedItem.getId());
                                    QuizFlowActivity.this.sendBroadcast(intent);
                                }
                            });
                    // A total of zero still sends an increment; only a negative total skips it.
                    if (points >= 0) {
                        CoinManager.incrementUserBalanceAsync(points, false,
                                Interaction.coinInteractionType.CoinInteractionTypeQuizPlay.ordinal(),
                                new OnResultListener<Response>() {
                                    @Override public void onResult(Response response) {
                                        if(!response.isSuccess()){
                                            QuizFlowActivity.this.showMsgServerError(getString(com.obvomex.ObvoMex.R.string.error_message_coin_api_failed));
                                            return;
                                        }
                                    }
                                });
                    }

                }catch (Exception ex){
                    AndroidLogger.logException(ex.getMessage());
                }finally {
                    // Runs whether or not the calls threw, so the loader is always hidden
                    // afterwards.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
        thread.start();


    }

    public void onShareButtonClicked(Bitmap bitmapImage, View view, View view2) {
        // Builds the share text from the question plural; for example, 3 right out of 5 fills the
        // first placeholder with the plural form for 3, the second with the form for 5, and the
        // third with the quiz title.
        quizShareText = getString(com.obvomex.ObvoMex.R.string.quiz_share_text, getResources().getQuantityString(com.obvomex.ObvoMex.R.plurals.plurals_question, getRightAnswersNo(),
                getRightAnswersNo()), getResources().getQuantityString(com.obvomex.ObvoMex.R.plurals.plurals_question, getTotalQuestions(), getTotalQuestions()),
                newsFeedItem.getContent().getTitle());
        // The text and the bitmap are attached to the feed item so the card menu receives them
        // together with it.
        newsFeedItem.quizShareText = quizShareText;
        newsFeedItem.bitmapImage = bitmapImage;

        // A custom URL from the quiz detail is shared when present; otherwise the whole feed item
        // is passed to the card menu.
        if(TextUtils.isEmpty(quizShareUrl)){
            showCardMenu(newsFeedItem, view, view2);
        } else {
            showCardMenu(quizShareUrl, view, view2);
        }
    }

    public NewsFeedItem getNewsFeedItem() {
        return newsFeedItem;
    }
}
