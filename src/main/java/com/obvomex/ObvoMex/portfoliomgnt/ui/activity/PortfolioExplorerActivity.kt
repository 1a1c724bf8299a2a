/*
 * Shows portfolio posts as a swipeable card stack. A right swipe stars the post, and every swipe
 * marks it seen. More pages are loaded from the view model as the deck runs low, and the top card
 * can play its video. onCreate wires the views and observes the view model's LiveData. The
 * CardStackLayoutManager then calls back into this activity on each swipe, rewind, appearance and
 * disappearance, and those callbacks index portfolioViewModel.tempAllPortfolios by
 * manager.topPosition, so that list must line up with the adapter's positions. The player and the
 * per-card view fields are shared state that is rebound each time a card comes to the top.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioShareData
import com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor.PortfolioExplorerAdapter
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.portfoliomgnt.viewmodel.PortfolioExplorerViewModel
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker
import com.obvomex.ObvoMex.utils.Popup
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.RewindAnimationSetting
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod

/**
 * Receives card-stack callbacks because the manager is built with this activity as its listener,
 * and receives player state callbacks because setUpExoPlayer registers it on each player it
 * builds.
 */
class PortfolioExplorerActivity : PortfolioBaseActivity(), Player.Listener, ItemOnClickListener,
    Popup.DefaultPopupClickListener,
    CardStackListener {


    /**
     * These and the other per-card fields point at the views of whichever card setVideoViewOnCard
     * set up most recently, so player callbacks act on that card only.
     */
    private lateinit var pbProgressCard: ProgressBar
    private lateinit var iv_pause: ImageView

    /**
     * Lazy, so the lookup happens after setContentView; the manager takes this activity as both
     * context and listener, and the adapter starts with an empty list that setPortfolios fills.
     */
    private val cardStackView by lazy { findViewById<CardStackView>(R.id.card_stack_view) }
    private val manager by lazy { CardStackLayoutManager(this, this) }
    private val adapter by lazy { PortfolioExplorerAdapter(ArrayList(), this, this) }

    /**
     * A new player is built for each video card in setUpExoPlayer and released in
     * onCardDisappeared and onDestroy; isInitialized guards those releases when no video card has
     * appeared.
     */
    private lateinit var exoMediaPlayer: SimpleExoPlayer
    private lateinit var exoplayer: PlayerView
    private lateinit var pbProgress1: ProgressBar
    private lateinit var llNoResult: LinearLayout
    /**
     * Stays true until the first non-empty page arrives, because the top card of that page has to
     * be set up by hand.
     */
    var isFirstTime = true
    private lateinit var portfolioViewModel: PortfolioExplorerViewModel
    private lateinit var ivportfolioimg: ImageView
    private lateinit var llcmntsharebar: CardView
    private lateinit var llaction: LinearLayout
    private lateinit var rlVideoView: RelativeLayout
    private lateinit var iv_play: ImageView
    private lateinit var ivLike: ImageView
    private lateinit var tvLikeBack: RobotoMediumTextView
    private lateinit var ivComment: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivRewind: ImageView

    /**
     * Re-applies the leaderboard and starred button visibility for non-guest users on every return
     * to the screen, as init does once in onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (!AppSession.getInstance().mainUser.isGuest) {
            setLeaderBoardButtonVisibility()
            setStarredButtonVisibility()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio_explorer)
        // init must run first: it assigns portfolioViewModel and the views that the observers
        // below touch, and setupButton assigns ivLike, tvLikeBack and ivRewind, which
        // setStarredButtonColor and the swipe callbacks use.
        init()



        setupCardStackView()
        setupButton()

        // A null id list requests the first page; later pages pass the ids still on the deck from
        // onCardSwiped.
        portfolioViewModel.getPortfoliosOnDeck(null)
        portfolioViewModel.resultPortfolioList.observe(this, Observer {
            // The count is read before setPortfolios, so the reported insertion starts after the
            // cards already shown: 10 cards plus a page of 6 gives notifyItemRangeInserted(10, 6).
            val currentPosition = adapter.itemCount
            adapter.setPortfolios(it)
            adapter.notifyItemRangeInserted(currentPosition, it.size)
            if (it.isEmpty()) {
                // An empty page shows the no-result view only once every card has been swiped,
                // that is, when topPosition equals the item count; otherwise the remaining cards
                // keep their bars.
                if (manager.topPosition == adapter
                        .itemCount
                ) {
                    llNoResult.visibility = View.VISIBLE
                    llcmntsharebar.visibility = View.GONE
                    llaction.visibility = View.GONE
                }
            } else {
                if (isFirstTime) {
                    isFirstTime = false
                    setStarredButtonColor(0)
                    // The first card does not trigger onCardAppeared, so set it up once laid out
                    cardStackView.post {
                        setVideoViewOnCard(manager.topView, 0)
                    }
                }
                llNoResult.visibility = View.GONE
                llcmntsharebar.visibility = View.VISIBLE
                llaction.visibility = View.VISIBLE

            }

        })
        // Each error message from the view model is shown as a toast.
        portfolioViewModel.errorMessage.observe(this, Observer {
            AppUtils.showToast(this, it)
        })


        portfolioViewModel.loading.observe(this, Observer {
            if (it) {
                pbProgress1.visibility = View.VISIBLE
            } else {
                pbProgress1.visibility = View.GONE
            }

        })

        // Answers getGroupDetails from the comment button. It dismisses the progress dialog opened
        // there, resets the like and comment tracker so it holds only this group's counts and
        // liked or favorite flags, then opens the discussion chat.
        portfolioViewModel.group.observe(this, Observer {
            dismissProgressDialog1()
            PrefManager.setFromPortfolio(this, true)
            val likeAndCommentTracker = LikeAndCommentTracker.getInstance()
            likeAndCommentTracker.clearTrackerArrayList()
            likeAndCommentTracker.addItem(
                it.id,
                it.likes,
                it.messagesCount,
                if (it.isLikedBy) 1 else 0,
                it.isIs_favorite()
            )

            ApplicationPager.openDiscussionChatOnlyWithCardUi(this, it)
        })


    }


    /**
     * Sets the title to the client's portfolio name plus " Explorer", wires the leaderboard and
     * starred buttons to their activities, binds the shared views and obtains the view model.
     */
    private fun init() {
        setToolbar(false)
        val obvoMexClient = AppSession.getInstance().obvoMexClient
        setScreenTitle(obvoMexClient.portfolio_setting.portfolioName + " Explorer")

        if (!AppSession.getInstance().mainUser.isGuest) {
            setLeaderBoardButtonVisibility()
            setStarredButtonVisibility()
        }
        findViewById<ImageView>(R.id.ivleaderboard).setOnClickListener {
            startActivity(Intent(this, PortfolioLeaderboardActivity::class.java))
        }
        findViewById<ImageView>(R.id.ivstar).setOnClickListener {
            startActivity(Intent(this, StarredPortfolioActivity::class.java))
        }


        pbProgress1 = findViewById(R.id.pbProgress)
        llNoResult = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llNoResult)
        llcmntsharebar = findViewById(R.id.llcmntsharebar)
        llaction = findViewById(R.id.llaction)
        portfolioViewModel = ViewModelProvider(this).get(PortfolioExplorerViewModel::class.java)

    }


    override fun onCardDragging(direction: Direction, ratio: Float) {
    }

    /**
     * The manager has already advanced when this runs, so the swiped card is at topPosition - 1. A
     * right swipe by a guest only shows the warning. A non-guest right swipe stars the post if it
     * is not starred yet, marks it seen and records isSwipedRight = !isStared, so a rewind undoes
     * only a star this swipe added. Any other direction clears isSwipedRight and marks the post
     * seen for non-guests. is_stared must be non-null.
     */
    override fun onCardSwiped(direction: Direction) {
        if (direction == Direction.Right) {
            if (AppSession.getInstance().mainUser.isGuest) {
                checkGuestUserWithWarning()
            } else {
                val isStared = portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].is_stared!!
                if (!isStared) {
                    portfolioViewModel.starPortfolio(
                        portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].id
                    )
                }
                portfolioViewModel.seenPortfolio(
                    portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].id,
                )
                portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].isSwipedRight = !isStared
            }
        } else {
            portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].isSwipedRight = false
            if (!AppSession.getInstance().mainUser.isGuest)
                portfolioViewModel.seenPortfolio(
                    portfolioViewModel.tempAllPortfolios[manager.topPosition - 1].id,
                )

        }
        // Once the last card is swiped, the comment and share bar and the action row are hidden.
        if (manager.topPosition == adapter
                .itemCount
        ) {
            llcmntsharebar.visibility = View.GONE
            llaction.visibility = View.GONE
        }

        // Paging runs only when no load is in flight and pageNo is not -1. With 20 cards and
        // topPosition 15, 15 >= 20 - 5 holds, so the ids from index 15 onward are sent as
        // "[a,b,...]". When no more pages exist and the deck is empty, the no-result view is shown
        // instead.
        if (portfolioViewModel.loading.value == false) {
            // Load the next page when few cards are left, sending the ids still on the deck
            if (manager.topPosition >= adapter.itemCount - 5 && portfolioViewModel.pageNo != -1) {
                val remainIds =
                    portfolioViewModel.tempAllPortfolios.subList(
                        manager.topPosition,
                        portfolioViewModel.tempAllPortfolios.size
                    ).map { it.id }
                portfolioViewModel.getPortfoliosOnDeck("[${remainIds.joinToString(",")}]")
            } else if (manager.topPosition == adapter
                    .itemCount
            ) {
                if (portfolioViewModel.pageNo == -1)
                    llNoResult.visibility = View.VISIBLE
            }
        }

        // The first swipe after a rewind, or the first swipe ever, enables the rewind button and
        // tints it with the theme colour; isSwiped stops this from repeating on later swipes.
        if (!isSwiped) {
            ivRewind.isEnabled = true
            isSwiped = true
            val obvoMexClient = AppSession.getInstance().obvoMexClient
            setTintColor(ivRewind, Color.parseColor(obvoMexClient.portfolio_setting.themeColor))
        }
    }

    /**
     * True from a swipe until the next rewind; it gates the one-time enabling of the rewind
     * button.
     */
    private var isSwiped = false

    override fun onCardRewound() {
        // On rewind the manager has already stepped back, so the restored card is at topPosition
        // itself, not topPosition - 1. isSwipedRight is set only in onCardSwiped, and a null value
        // counts as false here.
        val isSwipedRight = portfolioViewModel
            .tempAllPortfolios[manager.topPosition].isSwipedRight == true
        if (isSwipedRight) {
            // isSwipedRight is true only when the right swipe starred the card, so rewinding it
            // unstars it.
            portfolioViewModel.unStarPortfolio(
                portfolioViewModel.tempAllPortfolios[manager.topPosition].id,
            )
            portfolioViewModel.tempAllPortfolios[manager.topPosition].isSwipedRight = false
        }
        // Only one step back is allowed: the button stays disabled and grey until the next swipe
        // re-enables it.
        ivRewind.isEnabled = false
        isSwiped = false
        setTintColor(ivRewind, ContextCompat.getColor(this, R.color.undogrey))
    }

    override fun onCardCanceled() {
        Log.d("CardStackView", "onCardCanceled: " + manager.topPosition)
    }

    /**
     * The size check keeps the position inside tempAllPortfolios; for a valid position the star
     * button and the video controls are refreshed for the new top card.
     */
    override fun onCardAppeared(view: View, position: Int) {
        if (portfolioViewModel.tempAllPortfolios.size > position) {
            setStarredButtonColor(position)
            setVideoViewOnCard(view, position)
        }
    }

    /**
     * Relies on the card layout's child order. Child 0 is the image, child 1 a RelativeLayout
     * holding the PlayerView, the pause icon and the progress bar, and child 2 the play icon; the
     * casts throw if that order changes, and view must be non-null. Each card is reset to
     * image-only first. For video posts a player is built and the play icon shown, and tapping
     * play swaps the image for the video and starts playback.
     */
    fun setVideoViewOnCard(view: View?, position: Int) {
        val cardFrameLayout = view as ViewGroup
        ivportfolioimg = cardFrameLayout.getChildAt(0) as ImageView
        rlVideoView = cardFrameLayout.getChildAt(1) as RelativeLayout
        exoplayer = rlVideoView.getChildAt(0) as PlayerView
        iv_pause = rlVideoView.getChildAt(1) as ImageView
        pbProgressCard = rlVideoView.getChildAt(2) as ProgressBar
        iv_play = cardFrameLayout.getChildAt(2) as ImageView

        rlVideoView.visibility = View.GONE
        iv_play.visibility = View.GONE
        iv_pause.visibility = View.GONE
        pbProgress.visibility = View.GONE

        ivportfolioimg.visibility = View.VISIBLE
        if (portfolioViewModel.tempAllPortfolios[position].mediaType == MyPortfolioType.VIDEO.type) {
            iv_play.visibility = View.VISIBLE
            setUpExoPlayer(portfolioViewModel.tempAllPortfolios[position].mediaUrl)
            iv_play.setOnClickListener {
                ivportfolioimg.visibility = View.GONE
                rlVideoView.visibility = View.VISIBLE
                iv_play.visibility = View.GONE
                exoMediaPlayer.playWhenReady = true
            }
        }
    }

    /**
     * Builds a fresh player for the current PlayerView from a progressive source at videoUrl.
     * prepare starts buffering without playing; playback starts only when the play icon sets
     * playWhenReady. The pause icon stops playback and brings back the play icon.
     */
    private fun setUpExoPlayer(videoUrl: String?) {

        val trackSelector = DefaultTrackSelector(this)
        exoMediaPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector).build()
        exoplayer.player = exoMediaPlayer
        exoplayer.keepScreenOn = true

        val mediaItem = MediaItem.fromUri(Uri.parse(videoUrl))
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mediaItem)
        exoMediaPlayer.setMediaSource(mediaSource)
        exoMediaPlayer.prepare()
        exoMediaPlayer.addListener(this)
        exoplayer.requestFocus()

        iv_pause.setOnClickListener {
            exoMediaPlayer.playWhenReady = false
            iv_play.visibility = View.VISIBLE
            iv_pause.visibility = View.GONE
        }
        // Tapping the video toggles the pause button
        rlVideoView.setOnClickListener {
            if (iv_pause.visibility == View.VISIBLE) {
                iv_pause.visibility = View.GONE
            } else {
                iv_pause.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the card's spinner while buffering and hides it once ready; other states leave it as
     * it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {

            //Buffering...
            Player.STATE_BUFFERING -> {
                pbProgressCard.visibility = View.VISIBLE
            }

            Player.STATE_READY -> {
                pbProgressCard.visibility = View.GONE
            }
        }
    }

    /**
     * Any playback error opens a cancelable dialog; the player is left as it is.
     */
    override fun onPlayerError(error: PlaybackException) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Could not able to play video")
        builder.setMessage("It seems that something is going wrong.\nPlease try again.")
        builder.setCancelable(true)
        val alert = builder.create()
        alert.show()
    }

    /**
     * Stops and releases the current player as its card leaves the top, so at most one player is
     * held at a time.
     */
    override fun onCardDisappeared(view: View, position: Int) {
        if (this::exoMediaPlayer.isInitialized) {
            exoMediaPlayer.playWhenReady = false
            exoMediaPlayer.release()
        }
    }

    /**
     * Guests get the warning instead of the profile.
     */
    override fun onClickProfile(username: String) {
        if (AppSession.getInstance().mainUser.isGuest) {
            checkGuestUserWithWarning()
            return
        }
        ApplicationPager.openUserProfile(this, username)
    }

    override fun onDefaultPopupClick(index: Int, data: Any?) {
    }

    private fun setupCardStackView() {
        initialize()
    }


    /**
     * Left empty; tapping a card does nothing here.
     */
    override fun onClickPortfolio(portfolio: PortfolioPosts.PortfolioPost, position: Int) {

    }

    /**
     * A starred post gets a theme-coloured background with a white star, and an unstarred one the
     * reverse; the icon is the same in both cases. is_stared must be non-null, and
     * Color.parseColor throws if themeColor cannot be parsed.
     */
    fun setStarredButtonColor(position: Int) {
        if (portfolioViewModel.tempAllPortfolios[position].is_stared!!) {
            val obvoMexClient = AppSession.getInstance().obvoMexClient
            setTintColor(tvLikeBack, Color.parseColor(obvoMexClient.portfolio_setting.themeColor))
            ivLike.setImageResource(R.drawable.ic_pf_fillstar)
            setTintColor(ivLike, ContextCompat.getColor(this, R.color.white))
        } else {
            setTintColor(tvLikeBack, ContextCompat.getColor(this, R.color.white))
            ivLike.setImageResource(R.drawable.ic_pf_fillstar)
            val obvoMexClient = AppSession.getInstance().obvoMexClient
            setTintColor(ivLike, Color.parseColor(obvoMexClient.portfolio_setting.themeColor))
        }
    }

    /**
     * The dislike and like buttons set a left or right swipe animation and then call swipe(), so
     * they end in onCardSwiped just like a manual drag. The rewind button starts grey until the
     * first swipe.
     */
    private fun setupButton() {
        findViewById<View>(R.id.clDislike).setOnClickListener {
            val setting = SwipeAnimationSetting.Builder().setDirection(Direction.Left)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            manager.setSwipeAnimationSetting(setting)
            cardStackView.swipe()
        }
        ivRewind = findViewById(R.id.ivUndo)
        setTintColor(ivRewind, ContextCompat.getColor(this, R.color.undogrey))
        ivRewind.setOnClickListener {
            val setting = RewindAnimationSetting.Builder()
                .setDirection(Direction.Bottom)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(DecelerateInterpolator())
                .build()
            manager.setRewindAnimationSetting(setting)
            cardStackView.rewind()
        }




        ivLike = findViewById(R.id.iv_like)
        tvLikeBack = findViewById<RobotoMediumTextView>(R.id.tvLikeBack)
        ivLike.setOnClickListener {
            val setting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Right)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            manager.setSwipeAnimationSetting(setting)
            cardStackView.swipe()
        }

        ivComment = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment)
        setTintColor(
            ivComment,
            Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor)
        )
        // Uses topPosition itself because the comment applies to the card still showing, not to a
        // swiped one; the result comes back through the group observer.
        ivComment.setOnClickListener {
            if (AppSession.getInstance().mainUser.isGuest) {
                checkGuestUserWithWarning()
                return@setOnClickListener
            }
            showProgressDialog()
            portfolioViewModel.getGroupDetails(
                portfolioViewModel.tempAllPortfolios[manager.topPosition].group_uuid
            )

        }

        ivShare = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivShare)
        setTintColor(
            ivShare,
            Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor)
        )
        // Image posts share mediaUrl and all other types share video_thumbnail_url; whichever
        // field is used must be non-null.
        ivShare.setOnClickListener {
            if (AppSession.getInstance().mainUser.isGuest) {
                checkGuestUserWithWarning()
                return@setOnClickListener
            }
            val shareLink =
                Utils.getShareLink(portfolioViewModel.tempAllPortfolios[manager.topPosition])
            val mediaUrl =
                if (portfolioViewModel.tempAllPortfolios[manager.topPosition].mediaType == MyPortfolioType.IMAGE.type) {
                    portfolioViewModel.tempAllPortfolios[manager.topPosition].mediaUrl!!
                } else {
                    portfolioViewModel.tempAllPortfolios[manager.topPosition].video_thumbnail_url!!
                }
            val shareData = PortfolioShareData(shareLink, mediaUrl)
            showCardMenuForPortfolio(shareData, null, it, this)
        }
    }

    /**
     * Stacks three visible cards from the bottom with a translation interval of 8. A scale
     * interval of 1.0 keeps the lower cards full size. A drag must pass the 0.3 threshold to count
     * as a swipe, and cards tilt up to 20 degrees. Only horizontal swipes are allowed, both by
     * dragging and through the buttons. Change animations are turned off so item updates do not
     * cross-fade.
     */
    private fun initialize() {
        manager.setStackFrom(StackFrom.Bottom)
        manager.setVisibleCount(3)
        manager.setTranslationInterval(8.0f)
        manager.setScaleInterval(1.0f)
        manager.setSwipeThreshold(0.3f)
        manager.setMaxDegree(20.0f)
        manager.setDirections(Direction.HORIZONTAL)
        manager.setCanScrollHorizontal(true)
        manager.setCanScrollVertical(false)
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
        manager.setOverlayInterpolator(LinearInterpolator())
        cardStackView.layoutManager = manager
        cardStackView.adapter = adapter
        val itemAnimator = cardStackView.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

    }

    /**
     * Releases any remaining player when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::exoMediaPlayer.isInitialized) {
            exoMediaPlayer.playWhenReady = false
            exoMediaPlayer.release()
        }
    }

}
