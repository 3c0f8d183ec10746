/*
 * Binds catalog entries to rounded grid cells whose covers load through Fresco with autoplay off,
 * so CatalogsHeadView alone decides which animation plays. Once a cover's final image is set, the
 * same URI is fetched again as a bitmap, and a Palette generated from it colours a gradient
 * overlay. The gradient view's tag holds the cover URI and guards each async step, so results that
 * arrive after a recycled holder has been rebound are dropped. The public animating flag is
 * written only through setAnimating and is read by the head view's timer.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.fanxing.common.util.ColorResolver;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.GradientView;
import com.zaltatro.shortvideoapp.widget.SVRoundFrameLayout;

public class CatalogAdapter extends HolderAdapter<CatalogEntity, BaseRecyclerAdapter.BaseViewHolder<CatalogEntity>> {
    /**
     * The adapter never reads this itself; CatalogsHeadView sets it through setAnimating and reads
     * it on each timer tick.
     */
    public boolean animating = false;

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<CatalogEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_beat_catalogs_item, parent, false);
        return new CatalogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder<CatalogEntity> holder, int position) {
        super.onBindViewHolder(holder, position);
        // bind reads holder.position to choose the corner mode, so it has to be set before
        // bindData.
        holder.position = position;
        CatalogEntity item = items.get(position);
        holder.bindData(item);
    }

    public class CatalogViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public SimpleDraweeView imageView;
        public TextView nameView;
        public GradientView gradientView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv);
            nameView = (TextView) itemView.findViewById(R.id.tv);
            gradientView = (GradientView) itemView.findViewById(R.id.gv);
            ((SVRoundFrameLayout) itemView).setRoundLayoutRadius(ScreenUtils.dip2px(AppGlobal.getApplication(), 6));
        }

        /**
         * The corner mode depends on the position and on whether the item count is even. With 3
         * items, position 1 takes the position == 1 branch, and position 2 is last with an odd
         * count, giving mode 14. With 8 items, positions 6 and 7 get modes 6 and 12.
         */
        public void bind(CatalogEntity data) {
            // 按在网格中的位置设置圆角
            if (position < 1) {
                ((SVRoundFrameLayout) itemView).setRoundMode(3);
            } else if (position == 1) {
                ((SVRoundFrameLayout) itemView).setRoundMode(9);
            } else if (position == CatalogAdapter.this.getItemCount() - 2) {
                // With an odd count the next-to-last item is in the previous column, so it gets
                // the same mode 0 as middle items.
                if (CatalogAdapter.this.getItemCount() % 2 == 0) {
                    ((SVRoundFrameLayout) itemView).setRoundMode(6);
                } else {
                    ((SVRoundFrameLayout) itemView).setRoundMode(0);
                }

            } else if (position == CatalogAdapter.this.getItemCount() - 1) {
                if (CatalogAdapter.this.getItemCount() % 2 == 0) {
                    ((SVRoundFrameLayout) itemView).setRoundMode(12);
                } else {
                    ((SVRoundFrameLayout) itemView).setRoundMode(14);
                }
            } else {
                ((SVRoundFrameLayout) itemView).setRoundMode(0);
            }

            // Tagging the gradient with this bind's cover lets later callbacks tell whether the
            // holder still shows the same cover.
            String cover = data.getCover();
            gradientView.setTag(cover);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setPlaceholderImage(R.color.fx_background_color);
            // Autoplay is off, so an animated cover stays still until CatalogsHeadView starts its
            // Animatable. Passing the old controller lets Fresco reuse it on rebind.
            DraweeController gifController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setUri(cover)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Fetches the same cover as a bitmap, requested at 200 by 200, to feed
                            // Palette. A failed fetch is ignored and leaves the gradient
                            // unchanged.
                            ImageLoader.fetchBitmap(Uri.parse(cover), 200, 200, new BaseBitmapDataSubscriber() {
                                @Override
                                protected void onNewResultImpl(Bitmap bitmap) {
                                    // Skips null or recycled bitmaps, and results for a cover this
                                    // holder no longer shows. Palette errors are only printed.
                                    if (bitmap != null && !bitmap.isRecycled() && cover.equals(gradientView.getTag())) {
                                        try {
                                            applyPalette(bitmap, gradientView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                                }
                            });
                        }
                    })
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(gifController);

            nameView.setText(data.getName());
        }

        /**
         * Captures the tag when called. Palette generation with a listener runs asynchronously,
         * then the result is posted to the main thread and checked against the tag again before
         * any view change.
         */
        private void applyPalette(Bitmap bitmap, final GradientView view) {
            final Object key = view.getTag();
            Palette.Builder builder = Palette.from(bitmap);
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    ThreadExecutor.MAIN.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (key == null || !key.equals(view.getTag())) {
                                    return;
                                }
                                view.setVisibility(View.VISIBLE);
                                // Falls back from the vibrant swatch to the dominant and then the
                                // muted one; if all are null, the colours stay as they were.
                                Palette.Swatch target = palette.getVibrantSwatch();
                                if (target == null) {
                                    target = palette.getDominantSwatch();
                                }
                                if (target == null) {
                                    target = palette.getMutedSwatch();
                                }
                                if (target != null) {
                                    float[] hsl = target.getHsl();
                                    float h = hsl[0];
                                    // Example: HSL (70, 0.4, 0.95) becomes (70, 0.7, 0.9), and
                                    // (200, 0.3, 0.6) becomes (200, 0.5, 0.6); lightness is capped
                                    // only for hues strictly between 50 and 90.
                                    if (50 < h && h < 90) {
                                        if (hsl[1] < 0.7f) {
                                            hsl[1] = 0.7f;
                                        }

                                        if (hsl[2] > 0.9f) {
                                            hsl[2] = 0.9f;
                                        }
                                    } else {
                                        if (hsl[1] < 0.5f) {
                                            hsl[1] = 0.5f;
                                        }
                                    }
                                    int color = ColorUtils.HSLToColor(hsl);

                                    // The colour's RGB is passed to withAlpha with alpha 0 for the
                                    // start and 0xcc for the end. These go to setColors together
                                    // with the unmodified colour, at stops 0, 0.78 and 1.
                                    int startColor = ColorResolver.withAlpha(0, ColorResolver.rgbOf(color));
                                    int endColor = ColorResolver.withAlpha(0xcc, ColorResolver.rgbOf(color));

                                    view.setColors(startColor, endColor, color, new float[]{0, 0.78f, 1});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void bindData(Object data) {
            bind((CatalogEntity) data);
        }
    }

    /**
     * Called by CatalogsHeadView.updateVisibleAnimations before it starts or stops covers.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
