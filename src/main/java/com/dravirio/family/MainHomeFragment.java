/*
 * Shows an auto-advancing image carousel with one indicator dot per page. onCreateView parses the
 * carousel JSON kept by CarouselStorage and falls back to a single empty page when nothing is
 * stored. It fills a ViewPager through a child-fragment adapter and adds one indicator view per
 * page, which a page listener keeps in step with the visible page. onStart starts a Timer that
 * steps the page every four seconds on the UI thread, and onStop cancels it. Each page is a nested
 * fragment that draws its image from a cached file when one exists, otherwise from its URL, and
 * opens its link when tapped.
 */
package com.dravirio.family;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravirio.family.models.ImageVo;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainHomeFragment extends Fragment{

    private ViewPager imageViewPager;
    private LinearLayout circleContentView;
    /**
     * Created anew by each autoPageSwitcher call and cancelled in onStop. A cancelled
     * java.util.Timer cannot be scheduled again, so onStart has to build a fresh one each time.
     */
    private Timer timer;
    private ImagesCarouselPagerAdapter imagesPagerAdapter;
    /**
     * Index of the next page the timer will show. It only advances on timer ticks, so a manual
     * swipe does not move it, and it keeps its value across stop and start.
     */
    private int pageCarousel;

    public MainHomeFragment() {
        // Required empty public constructor
    }

    public static MainHomeFragment newInstance() {
        return new MainHomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);

        imageViewPager = view.findViewById(R.id.id_view_pager_main_home_carousel);
        circleContentView = view.findViewById(R.id.id_view_circle_content);

        List<ImageVo> images = ImageVo.fromJson(CarouselStorage.getInstance(getContext()).getImagesCarouselJson());
        // With nothing stored, a single page whose fields are all null is used instead. Its
        // fragment loads no image and ignores taps, but the pager and the indicator row always get
        // at least one entry.
        if (images != null && images.size() > 0) {
            imagesPagerAdapter = new ImagesCarouselPagerAdapter(getChildFragmentManager(), images);
            imageViewPager.setAdapter(imagesPagerAdapter);
        } else {
            List<ImageVo> placeholderImages = new ArrayList<>();
            placeholderImages.add(new ImageVo(null, null, null, null));
            imagesPagerAdapter = new ImagesCarouselPagerAdapter(getChildFragmentManager(), placeholderImages);
            imageViewPager.setAdapter(imagesPagerAdapter);
        }

        //Indicador circular
        Integer count = imagesPagerAdapter.getCount();
        ImageView image;
        if (count != null && count > 0) {
            // One indicator per adapter page, so a page index from the pager is also a valid child
            // index in circleContentView.
            for (int i = 0; i < count; i++) {
                image = (ImageView) inflater.inflate(R.layout.circle_item, circleContentView, false);
                image.setSelected(false);
                circleContentView.addView(image);
            }
        }
        // Index 0 always exists here because the fallback above guarantees at least one page, and
        // so at least one indicator.
        circleContentView.getChildAt(0).setSelected(true);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int currentPage) {
                // Clears every indicator before marking the new page, so exactly one stays
                // selected.
                for (int i = 0; i < circleContentView.getChildCount(); i++) {
                    circleContentView.getChildAt(i).setSelected(false);
                }
                circleContentView.getChildAt(currentPage).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Four seconds between page steps; see autoPageSwitcher.
        autoPageSwitcher(4);
    }

    @Override
    public void onStop() {
        if(timer != null){
            timer.cancel();
        }
        super.onStop();
    }

    /**
     * Schedules RemindTask with no initial delay and a period of seconds times 1000 milliseconds.
     * For example, 4 gives a step every 4000 ms, starting at once.
     */
    public void autoPageSwitcher(int seconds){
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    class RemindTask extends TimerTask{

        @Override
        public void run() {
            // A TimerTask runs on the Timer's own thread, and the ViewPager may only be changed on
            // the UI thread, hence the hop.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps after the last page. With three pages the ticks show 0, 1 and 2;
                    // pageCarousel then reaches 3, is reset, and page 0 is shown again.
                    if(pageCarousel == imagesPagerAdapter.getCount()){
                        pageCarousel=0;
                    }
                    imageViewPager.setCurrentItem(pageCarousel);
                    pageCarousel++;
                }
            });
        }
    }


    private class ImagesCarouselPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Taken from the list size once, at construction; the count does not follow later changes
         * to the list.
         */
        private int numItems;
        private List<ImageVo> imageList;

        ImagesCarouselPagerAdapter(FragmentManager fragmentManager, List<ImageVo> imageList) {
            super(fragmentManager);
            this.imageList = imageList;
            this.numItems = imageList != null ? imageList.size() : 0;
        }

        @Override
        public int getCount() {
            return this.numItems;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment carrying its position and ImageVo in its arguments.
            // The arguments survive the state adapter destroying and recreating pages.
            return MainHomeFragment.ImagesCarouselFragment.create(position, imageList.get(position));
        }
    }


    public static class ImagesCarouselFragment extends Fragment {
        public static final String ARG_PAGE = "page";
        public static final String ARG_IMG = "image_id";
        private ImageVo imageVo;

        public ImagesCarouselFragment() {
        }

        public static ImagesCarouselFragment create(int pageNumber, ImageVo image) {
            ImagesCarouselFragment fragment = new ImagesCarouselFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, pageNumber);
            args.putParcelable(ARG_IMG, image);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read without a null check, so instances must be built through create.
            imageVo = getArguments().getParcelable(ARG_IMG);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mainLayout = inflater.inflate(
                    R.layout.fragment_main_home_image_carousel, container, false);
            final ImageView imageMainView = mainLayout.findViewById(R.id.id_image_view_carousel);
            imageMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageVo != null &&  imageVo.getLink() != null){
                        goToUrlImage(imageVo.getLink());
                    }
                }
            });
            if (imageVo != null && imageVo.getUrl() != null) {
                // Looks for a locally stored copy named after the trimmed URL. A missing or empty
                // file makes Glide fetch the URL itself; otherwise the local file is loaded.
                File file = FileUtil.getFileImage(FileUtil.getFileName(imageVo.getUrl().trim()));
                if (file == null || !file.exists() || file.length() <= 0) {
                    Glide.with(getActivity()).load(imageVo.getUrl()).asBitmap().into(imageMainView);
                }else{
                    Glide.with(getActivity()).load(new File(file.getPath())).asBitmap().into(imageMainView);
                }
            }
            return mainLayout;
        }

        /**
         * Opens the link with a generic view intent. When no installed app can handle it, a long
         * toast reports that no browser is available instead of letting the exception escape.
         */
        private void goToUrlImage(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
            }
        }
    }

}
