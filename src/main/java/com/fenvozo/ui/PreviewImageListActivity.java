/*
 * Shows a set of image URLs full screen in a swipeable pager. The list arrives as a JSON array
 * string under the intent extra "photos", and an empty string closes the screen at once. An
 * anonymous PagerAdapter creates one ImageView per page on demand and has ImageLoader fetch the
 * URL at that index into it. It removes the view again when the pager discards the page.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fenvozo.greenwinter.breath.R;
import com.fenvozo.adapter.ImageViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 查看大图
 *
 */
public class PreviewImageListActivity extends Activity {
    
    private Context mContext;
    private ImageViewPager mImageViewPager;
    /**
     * Parsed once in onCreate and read by every adapter call, both for the page count and for each
     * page's URL.
     */
    private JSONArray mPhotosArrObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image_list);
        mContext = this;
        View closeImageView = findViewById(fenvozo.greenwinter.breath.R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks the id even though this listener is attached only to closeImageView.
                if(v.getId() == fenvozo.greenwinter.breath.R.id.closeImageView)
                {
                    finish();
                }
            }
        });
        Bundle bundle = getIntent().getExtras();
        String photos = bundle.getString("photos");
        if(photos.equals(""))
        {
            finish();
            // Returning here stops the pager from being built for an empty list.
            return;
        }
        try {
            mPhotosArrObj = new JSONArray(photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        mImageViewPager = (ImageViewPager) findViewById(fenvozo.greenwinter.breath.R.id.listImageViewPager);
        mImageViewPager.setAdapter(new PagerAdapter(){

            @Override
            public int getCount() {
                // One page per array entry; for example, a three-URL array gives pages 0 to 2.
                return mPhotosArrObj.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so a page
                // matches its key only by identity.
                return view == object;
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // Pairs with addView in instantiateItem, so pages scrolled away are removed from
                // the container.
                container.removeView((View) object);
            }
            
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                try {
                    ImageLoader.getInstance().displayImage(mPhotosArrObj.get(position).toString(), imageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView);
                // Tells the custom pager which view belongs to this position.
                mImageViewPager.setObjectForPosition(imageView, position);
                return imageView;
            }
            
        });
        
    }
    
    
}
