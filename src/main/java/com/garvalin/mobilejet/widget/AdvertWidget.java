/*
 * Shows a horizontally paged banner of advert images loaded by URL through Universal Image Loader,
 * with indicator dots, an optional name caption and an optional top-right page counter that flips
 * in 3D. setAdvertDatas drives everything: it sizes the views, builds the dots and installs the
 * pager adapter. For more than one advert it also hooks page-change and touch listeners and starts
 * a Handler loop that advances the page every few seconds. Touches pause that loop, and it resumes
 * after a configurable delay. currentItem is shared by the page listener, the Handler and the flip
 * animation, and positions are folded back into the data with modulo the advert count.
 */
package com.garvalin.mobilejet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractViewPagerAdapter;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdvertWidget extends FrameLayout {
	/**
	 * One indicator dot per advert; allocated in setAdvertDatas before the dots are built, and
	 * indexed by page position modulo its length.
	 */
	private ImageView[] tips;
	private JazzyViewPager vpAdvertImgs;
	/**
	 * Set while a finger is dragging the pager; the auto-scroll Handler does not advance while it
	 * is true.
	 */
	private volatile boolean isOnTouch = false;
	private LinearLayout llAdvertDots;
	private TextView tvCurAdvertName;
	private LinearLayout llAdvert;
	private boolean showAdvertName;
	
	private int width, height;
	
	/************翻页开关********************/
	private boolean advertFlipOver;
	/**
	 * Two containers for the page counter that take turns being visible; they are looked up only
	 * when advertFlipOver is set, so the flip code depends on that flag.
	 */
	private FrameLayout mFl1thPage, mFl2thPage;
	private TextView tvTotalPage1, tvTotalPage2;
	private TextView tvCurrPage1, tvCurrPage2;
    private Interpolator accelerator = new AccelerateInterpolator();  
    private Interpolator decelerator = new DecelerateInterpolator();
    /************翻页开关********************/
    
	private Context context;
	private LinearLayout.LayoutParams dotLayoutParams;
	private boolean canAutoScroll;
	/**
	 * Seconds between automatic page advances; multiplied by 1000 when scheduling.
	 */
	private int autoScrollIntervalTime;
	private AdvertOnClickListener onClickListener;
	/**
	 * Seconds to wait after a touch is released before auto-scroll resumes.
	 */
	private int pauseToStartIntervalTime;
	/**
	 * Absolute pager position, not an advert index; the Handler increments it and onPageSelected
	 * overwrites it after manual swipes.
	 */
	private int currentItem;
	private List<IconLink> advertDatas;
	private boolean dataIsDefault;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public AdvertWidget(Context context) {
		this(context, null);
	}
	
	public AdvertWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflates the banner layout into this FrameLayout, so the findViewById calls below and
		// the counter lookups in getAttrs need the ids in that layout.
		LayoutInflater.from(context).inflate(R.layout.layout_widget_vp_ad, this);
		
		imageLoader = ImageLoader.getInstance();
		imageOptions = InitImageviewConfig.getImageOptions(R.drawable.product_def_bg);
		
		vpAdvertImgs = (JazzyViewPager) findViewById(R.id.vpAdvertImgs);
		llAdvertDots = (LinearLayout) findViewById(R.id.llAdvertDots);
		tvCurAdvertName = (TextView) findViewById(R.id.tvAdvertImgName);
		llAdvert = (LinearLayout) findViewById(R.id.llAdvert);
		
		// Runs before getAttrs because it only needs the pager, which is found just above.
		setFixedSpeedWhenAutoScroll();
		
	    getAttrs(context, attrs);
	}
	
	/**
	 * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller, so
	 * every page change, including auto-advances, animates over 800 ms. If the field cannot be
	 * found or set, the exception is logged and the pager keeps its own scroller.
	 */
	protected void setFixedSpeedWhenAutoScroll() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					vpAdvertImgs.getContext(), new AccelerateInterpolator());
			mScroller.set(vpAdvertImgs, scroller);
			// Set after installation; it overrides the scroller's 1500 ms default.
			scroller.setmDuration(800);
		} catch (Exception e) {
			JETLog.d(AdvertWidget.class.getSimpleName(), e.getMessage());
		}
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.advertWidgetAttr);
		
		showAdvertName = ta.getBoolean(R.styleable.advertWidgetAttr_showAdvertName, false);
		if(showAdvertName) {
			tvCurAdvertName.setVisibility(View.VISIBLE);
		} else {
			tvCurAdvertName.setVisibility(View.GONE);
		}
		
	    // Defaults are 2 s between advances and a 3 s pause after a touch. The dimension defaults
	    // below are raw pixels, because getDimension returns the given default unchanged when the
	    // attribute is absent.
	    autoScrollIntervalTime = ta.getInt(R.styleable.advertWidgetAttr_autoScrollIntervalTime, 2);
	    pauseToStartIntervalTime = ta.getInt(R.styleable.advertWidgetAttr_pauseToStartIntervalTime, 3);
	    float advertDotSize = ta.getDimension(R.styleable.advertWidgetAttr_advertDotSize, 8);
	    float advertDotsInterval = ta.getDimension(R.styleable.advertWidgetAttr_advertDotsInterval, 8);
	    // One LayoutParams object is shared by every dot, and its left margin spaces the dots
	    // apart; e.g. size 8 and interval 8 give 8x8 dots with 8 px between them.
	    dotLayoutParams = new LinearLayout.LayoutParams((int)advertDotSize, (int)advertDotSize);
	    dotLayoutParams.setMargins((int)advertDotsInterval,0,0,0);
	    
	    float marginBottom = ta.getDimension(R.styleable.advertWidgetAttr_advertDotMarginBottom, 2);
	    // The cast requires llAdvert's layout params to be FrameLayout params, as they are when
	    // its parent is a FrameLayout.
	    android.widget.FrameLayout.LayoutParams llAdvertLayoutParams = (android.widget.FrameLayout.LayoutParams) llAdvert.getLayoutParams();
	    llAdvertLayoutParams.setMargins(0, 0, 0, (int) marginBottom);
	    llAdvert.setLayoutParams(llAdvertLayoutParams);
	    
	    advertFlipOver = ta.getBoolean(R.styleable.advertWidgetAttr_advertFlipOver, false);
	    canAutoScroll = ta.getBoolean(R.styleable.advertWidgetAttr_canAutoScroll, false);
	    blShowDots = ta.getBoolean(R.styleable.advertWidgetAttr_showAdvertDots, true);
	    
	    if(advertFlipOver) {
			mFl1thPage = (FrameLayout) findViewById(R.id.flFirstPage);
			tvCurrPage1 = (TextView) findViewById(R.id.tvCurrPage1);
			tvTotalPage1 = (TextView) findViewById(R.id.tvTotalPage1);
			mFl2thPage = (FrameLayout) findViewById(R.id.flSecondPage);
			tvCurrPage2 = (TextView) findViewById(R.id.tvCurrPage2);
			tvTotalPage2 = (TextView) findViewById(R.id.tvTotalPage2);
	    }
	    
	    // Recycled only after every attribute above has been read.
	    ta.recycle();
	}
	
	public void setOnItemClickListener(AdvertOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Needs advertFlipOver and non-null advertDatas. With several adverts the first counter
	 * container starts visible and the second hidden, both showing 1 of N; flipit relies on that
	 * to pick the outgoing container.
	 */
	private void initTopRightFlipOver() {
		int totalItems = advertDatas.size();
		
		if (totalItems <= 1) {
			mFl1thPage.setVisibility(View.GONE);
			mFl2thPage.setVisibility(View.GONE);
		} else {
			mFl1thPage.setVisibility(View.VISIBLE);
			mFl2thPage.setVisibility(View.GONE);
			tvTotalPage1.setText(totalItems+"");
			tvTotalPage2.setText(totalItems+"");
			tvCurrPage1.setText("1");
			tvCurrPage2.setText("1");
		}
	}
	
	private boolean blShowDots;
	
	/**
	 * Needs tips allocated with at least advertDatas.size() slots. Dots stay invisible when
	 * showing is disabled or there is only one advert, but they are still created so that
	 * setImageBackground can index them. Existing dots are removed first, so repeated calls do not
	 * accumulate.
	 */
	private void initAdvertDotsLayout() {
		int size = advertDatas.size();
		if(blShowDots) {
			if(size <= 1) {
				llAdvertDots.setVisibility(View.INVISIBLE);
			} else {
				llAdvertDots.setVisibility(View.VISIBLE);
			}
		} else {
			llAdvertDots.setVisibility(View.INVISIBLE);
		}
		
		if (size > 0) {
			llAdvertDots.removeAllViews();
			for (int i = 0; i < size; i++) {
				ImageView dotView = new ImageView(context);
				dotView.setLayoutParams(dotLayoutParams);
				dotView.setBackgroundResource(R.drawable.ic_banner_gray);

				tips[i] = dotView;
				llAdvertDots.addView(dotView);
			}
		}
	}
	
	public void setAdvertDatas(List<IconLink> advertDatas, int width, int height){
		setAdvertDatas(advertDatas, width, height, false);
	}
	
	/**
	 * Null data becomes an empty list and disables auto-scroll without touching the pager. An
	 * empty list leaves the stored data, pager and dots as they were. With one advert the pager
	 * gets an adapter but no listeners, dots or auto-scroll.
	 */
	public void setAdvertDatas(List<IconLink> advertDatas, int width, int height, boolean dataIsDefault){
		this.dataIsDefault = dataIsDefault;
		this.width = width;
		this.height = height;
		
		if(advertDatas == null) {
			this.advertDatas = new ArrayList<IconLink>();
			canAutoScroll = false;
		} else {// advertDatas != null
			if (advertDatas.size() > 0) {
				this.advertDatas = advertDatas;
				// Allocated before initAdvertDotsLayout, which fills it.
				tips = new ImageView[advertDatas.size()];
			
				//初始化底部广告图小点
				if(advertDatas.size() > 1) {
					canAutoScroll = true;
					
					initAdvertDotsLayout();
					if(advertFlipOver) {
						initTopRightFlipOver();
					}
				} else {
					canAutoScroll = false;
				}
				
				// getLayoutParams must already be non-null here, e.g. because the widget was
				// inflated from XML, before a positive size is applied to both the widget and the
				// pager.
				if(width > 0 && height > 0) {
					ViewGroup.LayoutParams layoutParams = getLayoutParams();
					layoutParams.width = width;
					layoutParams.height = height;
					setLayoutParams(layoutParams);
					
					layoutParams = vpAdvertImgs.getLayoutParams();
					layoutParams.width = width;
					layoutParams.height = height;
					vpAdvertImgs.setLayoutParams(layoutParams);
				}
				
				// newView reads width and height, so they are stored above before the adapter is
				// set.
				vpAdvertImgs.setAdapter(new ViewPagerAdapter(advertDatas, context));
				
				if(advertDatas.size() > 1) {
					addInnerListener();
					canAutoScroll = true;
					tips[0].setBackgroundResource(R.drawable.ic_banner_current);
					// Starts on a multiple of the advert count so that position % count maps to
					// advert 0; e.g. 3 adverts start at position 300, and 300 % 3 = 0.
					vpAdvertImgs.setCurrentItem(tips.length * 100);
				} else {
					canAutoScroll = false;
				}
				
				if(canAutoScroll) {
					// Cleared so the guard in startAutoScroll lets this data set schedule its
					// first advance.
					isAutoScrolling = false;
					startAutoScroll();
				}
       		}
		}//advertDatas != null
	}
	
	private void addInnerListener() {
		vpAdvertImgs.setOnPageChangeListener(new MyPageChangeListener());
		vpAdvertImgs.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag cancels any queued advance and marks the pager as touched.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isOnTouch = true;
					handler.removeMessages(0);
					isAutoScrolling = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					isAutoScrolling = true;
					isOnTouch = false;
					// The release time lets the Handler hold off until the pause interval has
					// passed, and the resume message is queued exactly that far ahead.
					lastReleaseTime = SystemClock.uptimeMillis();
					handler.removeMessages(0);
					handler.sendMessageDelayed(
							handler.obtainMessage(),
							pauseToStartIntervalTime * 1000);
				}
				// Returns false so the pager still receives the event for swiping and clicks.
				return false;
			}
		});
	}
	
	/**
	 * Removes queued advances and clears isAutoScrolling, so a later startAutoScroll can restart
	 * them.
	 */
	public void stopScroll() {
		if(handler != null) {
			handler.removeMessages(0);
			isAutoScrolling = false;
		}
	}

	private class ViewPagerAdapter extends AbstractViewPagerAdapter<IconLink> {
		
		public ViewPagerAdapter(List<IconLink> datas, Context context) {
			super(datas, context);
		}

		/**
		 * Builds an image view for one page, sized to the width and height given to setAdvertDatas
		 * and stretched with FIT_XY. The IconLink is stored as the tag, so the click listener
		 * reports the item this view was built for, which may be null.
		 */
		@Override
		public View newView(int position) {
			ImageView imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewPager.LayoutParams vpLayParams = new ViewPager.LayoutParams();
			vpLayParams.height = height;
			vpLayParams.width = width;
			imgView.setLayoutParams(vpLayParams);
			
			IconLink iconLink = (IconLink) mData.get(position);
			if(iconLink!=null && iconLink.image != null){
				// Adverts with no image URL get no load request.
				imageLoader.displayImage(iconLink.image, imgView, imageOptions);
			}
		
			imgView.setTag(iconLink);
			imgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IconLink tmpIconLink = (IconLink) v.getTag();
					if(onClickListener != null) {
						onClickListener.onClick(tmpIconLink);
					}
				}
			});
			
			vpAdvertImgs.setObjectForPosition(imgView,position);
			return imgView;
		}
	}
	
	/**
	 * Highlights the dot at selectItems and greys all the others; selectItems must already be an
	 * advert index, reduced modulo tips.length.
	 */
	private void setImageBackground(int selectItems) {
		int len = tips.length;
		for (int i = 0; i < len; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.ic_banner_current);
			} else {
				tips[i].setBackgroundResource(R.drawable.ic_banner_gray);
			}
		}
	}
	
	private long lastReleaseTime;
	private boolean isAutoScrolling;
	
	public interface AdvertOnClickListener {
		public void onClick(IconLink content);
	}
	
	private Handler setFixSpeedHandler = new Handler() {
		public void handleMessage(Message msg) {
			setFixedSpeedWhenAutoScroll();
		}
	};
	
	/**
	 * Auto-scroll loop: each message advances one page and queues the next one after
	 * autoScrollIntervalTime seconds. It does nothing during a drag. If the pause since the last
	 * release has not yet elapsed, it also queues no further message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (vpAdvertImgs) {
				if (!isOnTouch) {
					// lastReleaseTime 0 means no touch has been released yet. Example: with a 3 s
					// pause and a release at 10000 ms, a message at 13000 ms gives 3000 >= 3000,
					// so the page advances.
					if(lastReleaseTime == 0 || (SystemClock.uptimeMillis()-lastReleaseTime) >= pauseToStartIntervalTime*1000){
						currentItem++;
						vpAdvertImgs.setCurrentItem(currentItem);
						// Drops any other pending advance so that only the newly queued one
						// remains.
						handler.removeMessages(0);
						handler.sendMessageDelayed(handler.obtainMessage(),autoScrollIntervalTime*1000);
					} 
		        }
			}
		}
	};
	
	/**
	 * Keeps currentItem in step with manual and automatic page changes, and updates the caption,
	 * dots and page counter.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int pos) {
			currentItem = pos;
			// Folds the absolute position to an advert index; e.g. position 302 with 3 adverts is
			// advert 2, shown as page 3.
			pos = pos % tips.length;
			IconLink advert = advertDatas.get(pos);
			// The caption keeps its previous text when the advert has no name.
			if(showAdvertName && advert != null && advert.getName() != null) {
				tvCurAdvertName.setText(advert.getName());
			}
			setImageBackground(pos);
			
		    if (advertFlipOver) {
				// ObjectAnimator and rotationY exist from API 11, above GINGERBREAD_MR1; older
				// devices only update the first counter's number, without animating.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					flipit();
				} else {
					tvCurrPage1.setText((pos + 1) + "");
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * Queues the first advance after autoScrollIntervalTime seconds, unless auto-scroll is
	 * disabled or already marked running, so repeated calls do not stack messages.
	 */
	public void startAutoScroll() {
		if (canAutoScroll && !this.isAutoScrolling) {
			this.isAutoScrolling = true;
			handler.sendMessageDelayed(handler.obtainMessage(), autoScrollIntervalTime * 1000);
		}
	}

	public int getDataSize() {
		return advertDatas != null && advertDatas.size() != 0 ? advertDatas.size() : 0;
	}
	
    /**
     * Flips the top-right page indicator between its two containers
     * with a 3D rotation and updates the current page number.
     */
    @SuppressLint("NewApi")
	private void flipit() {
        final FrameLayout visibleList, invisibleList;
        
        // Whichever container is hidden becomes the incoming one, so the two alternate on each
        // call.
        if (mFl1thPage.getVisibility() == View.GONE) {
            invisibleList = mFl1thPage;
            visibleList = mFl2thPage;
        } else {
            invisibleList = mFl2thPage;
            visibleList = mFl1thPage;
        }
        
        // The outgoing side turns from 0 to 90 degrees, accelerating, and ends edge-on. The
        // incoming side then turns from -90 to 0 degrees, decelerating, so the pair reads as one
        // flip lasting 2 s.
        final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY", 0f, 90f);  
        visToInvis.setDuration(1000);
        visToInvis.setInterpolator(accelerator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY", -90f, 0f); 
        invisToVis.setDuration(1000);
        invisToVis.setInterpolator(decelerator);  
        visToInvis.addListener(new AnimatorListenerAdapter() {  
            @SuppressLint("NewApi")
			@Override  
            public void onAnimationEnd(Animator anim) {  
    			// The numbers are read from currentItem when the first half ends, so they show the
    			// latest selection even if pages changed meanwhile; e.g. currentItem 304 with 3
    			// adverts shows 2.
    			tvCurrPage1.setText((currentItem % tips.length + 1)+"");
    			tvCurrPage2.setText((currentItem % tips.length + 1)+"");
                visibleList.setVisibility(View.GONE);  
                invisToVis.start();  
                // Made visible just after its animation starts, while it is still at -90 degrees
                // and therefore edge-on.
                invisibleList.setVisibility(View.VISIBLE);  
            }  
        });  
        visToInvis.start();  
    }

	/**
	 * Scroller that ignores every requested duration and uses mDuration instead, so the pager
	 * settles after a swipe in the same time as an automatic advance.
	 */
	public class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500;

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
		
		public void setmDuration(int time) {
			mDuration = time;
		}

	}
}
