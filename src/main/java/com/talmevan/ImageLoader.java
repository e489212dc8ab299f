/*
 * Static facade over ImageLoader2. The direct load swallows any exception. load(url) returns a
 * Loader builder that records a loading image and then delegates with a CacheWorker.Builder sized
 * to the target view.
 */
package com.talmevan;

import android.widget.ImageView;

import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

public class ImageLoader {

    public static void load(String url,ImageView view){
        try{
            ImageLoader2.load(url,view);
        }catch(Exception e){

        }
    }

    public static void cancel(ImageView view){
        ImageLoader2.cancel(view);
    }

    public static Loader load(String url){
        return new Loader(url);
    }


    static int staticLoading = -1;

    public static class Loader{
        String url;
        int x,y = -1;
        int loading = -1;
        int error = -1;
        public Loader(String url){
            this.url = url;
        }

        public Loader loading(int res){
            this.loading = res;
            return this;
        }
        public Loader error(int error){
            this.error = error;
            return this;
        }
        public void in(ImageView view){
            try {
                in(view,null);
            }catch(Exception e){

            }
        }
        /**
         * Takes the size from the view's current width and height, which are 0 before layout. A
         * loading image is set only for a positive resource id, and a null listener selects the
         * three-argument load.
         */
        public void in(ImageView view,BaseLoadListener listener){
            CacheWorker.Builder builder = new CacheWorker.Builder(view.getWidth(),view.getHeight());
            //set loading
            if(loading>0){
                builder.setLoadingImage(loading);
            }
            //load
            if(listener == null){
                ImageLoader2.load(url,view,builder);
            }else{
                ImageLoader2.load(url,view,builder,listener);
            }
        }

    }

    public static void initLoading(int pic_default){
        staticLoading = pic_default;
    }

}
