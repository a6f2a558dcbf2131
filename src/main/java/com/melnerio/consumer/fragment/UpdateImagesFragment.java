/*
 * Shows the image paths passed in the fragment arguments as removable rows in a vertical layout,
 * and lets the user delete images after a confirmation dialog. onCreateView reads three lists from
 * the arguments, builds a ChosenImage for each path pair and hands it to addImage, which inflates
 * a row, shows the thumbnail and routes long presses and remove-button taps to showRemoveDialog.
 * Confirming a removal finds the row's index in imageBindings and drops that index from the
 * bookkeeping lists. It also deletes both image files, enables the apply button and fades the row
 * out, after which ImageRemoveListener detaches it from imagesPool. The apply button is wired in
 * UpdateImagesFragment_ViewBinding, which ButterKnife.bind creates and which sends the remaining
 * lists back to the target fragment.
 */
package com.melnerio.consumer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.ImageRemoveBinding;
import app.ui.fragments.UpdateImagesDismissListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.ChosenImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateImagesFragment extends Fragment {

    /**
     * Used as the back-stack entry name when UpdateSpaceFragment_ViewBinding adds this fragment.
     */
    public static final String TAG = UpdateImagesFragment.class.getSimpleName();

    /**
     * Set by the binding class and set back to null by unbind, which is why ImageRemoveListener
     * checks it before removing a row.
     */
    @BindView(R.id.images_pool)
    public LinearLayout imagesPool;
    @BindView(R.id.apply_changes)
    public Button applyBtn;

    /**
     * Holds the binding from ButterKnife.bind; onCreateView releases an earlier one before
     * rebinding, and onDestroy releases the current one.
     */
    public Unbinder unbinder;
    /**
     * One binding per row, in the order rows were added; showRemoveDialog locates a row's index by
     * comparing roots against this list.
     */
    public List<ImageRemoveBinding> imageBindings = new ArrayList<>();
    
    /**
     * originalImagesPaths, thumbImagesPaths and images are kept aligned by index with each other
     * and with imageBindings, whose rows stay in imagesPool until their fade ends. A removal takes
     * the same index from all of them.
     */
    public ArrayList<String> originalImagesPaths = null;
    public ArrayList<String> thumbImagesPaths = null;
    /**
     * Replaced by the "images" argument in onCreateView, so this empty list only exists until
     * then.
     */
    public ArrayList<ChosenImage> images = new ArrayList<ChosenImage>();
    
    
    
    /**
     * Inflates with no parent and attachToRoot false, so the row is added to imagesPool
     * explicitly; must run after binding, while imagesPool is non-null, and only the thumbnail
     * path is read here.
     */
    public final void addImage(ChosenImage chosenImage) {
        ImageRemoveBinding imageRemoveBinding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.choosen_image, null, false);

        // new File throws NullPointerException on a null thumbnail path, and that exception
        // reaches the catch in onCreateView.
        imageRemoveBinding.image.setImageURI(Uri.parse(new File(chosenImage.getThumbnailPath()).toString()));
        // A long press and a tap on the remove button open the same dialog; returning true
        // consumes the long press so no click follows it.
        imageRemoveBinding.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRemoveDialog(view);
                return true;
            }
        });
        imageRemoveBinding.removeImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				showRemoveDialog(clicked);
			}
		});
        // The binding is listed before its root is added, so imageBindings keeps the same order as
        // the rows in imagesPool.
        imageBindings.add(imageRemoveBinding);
        imagesPool.addView(imageRemoveBinding.getRoot());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View v = lf.inflate(R.layout.update_images_layout, container, false);
        // If the view is rebuilt, the old bindings are released and the list is emptied, so rows
        // from the previous view are never matched in showRemoveDialog.
        if (unbinder != null) {
            unbinder.unbind();
        }
        imageBindings.clear();
        // Binding has to come before the loop below, because addImage adds rows to imagesPool.
        unbinder = ButterKnife.bind(this, v);


        
        //first extract data from bundle
        images = getArguments().getParcelableArrayList("images");
        originalImagesPaths = getArguments().getStringArrayList("originalImagesPaths");
        thumbImagesPaths = getArguments().getStringArrayList("thumbImagesPaths");
        
        // The rows are built from the two path lists, not from images. An entry that throws, such
        // as a missing thumbnail path, is logged and dropped from the lists.
        for (int i=0;i<originalImagesPaths.size();i++){
        	try{
        		ChosenImage chosenImage = new ChosenImage();
        		chosenImage.setOriginalPath(originalImagesPaths.get(i));
        		chosenImage.setThumbnailPath(thumbImagesPaths.get(i));
        		addImage(chosenImage);
        	}catch(Exception e) {
        		e.printStackTrace();
        		originalImagesPaths.remove(i);
        		thumbImagesPaths.remove(i);
        		images.remove(i);
        		// Stepping back revisits the same index, which now holds the next entry; for
        		// example, if entry 1 of 3 fails, i returns to 1 and reads what was entry 2.
        		i--;
        	}
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the bindings here sets imagesPool and applyBtn to null and detaches the apply
        // listener.
        unbinder.unbind();
    }

    /**
     * view is the tapped image or remove button, and its third ancestor is expected to be a row
     * root built by addImage.
     */
    public void showRemoveDialog(final View view) {
        // show dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(UpdateImagesFragment.this.getActivity());
        alert.setTitle(UpdateImagesFragment.this.getString(R.string.update_lot_delete_image));
        alert.setMessage(UpdateImagesFragment.this.getString(R.string.update_lot_ask_delete_image));

        alert.setPositiveButton(UpdateImagesFragment.this.getString(R.string.lot_image_remove_yes),
                (dialog, whichButton) -> {

                    //getParent.getParent.getParent to get to the layout that was clicked, and then get the index of that layout
                    View v = (View) view.getParent().getParent().getParent();
                    int index = -1;
                    for (int i = 0; i < imageBindings.size(); i++) {
                        if (imageBindings.get(i).getRoot() == v) {
                            index = i;
                        }
                    }
                    // A row already confirmed for removal is fading out and no longer listed.
                    if (index < 0) {
                        return;
                    }
                    // The binding leaves the list at once, while its view stays in imagesPool
                    // until the fade below ends.
                    imageBindings.remove(index);
                    // Slides the row down by 100 pixels and fades it to transparent over 1000 ms,
                    // then ImageRemoveListener detaches it.
                    v.animate().translationY(100f).alpha(0f).setDuration(1000)
                            .setListener(new ImageRemoveListener(v));
                    
                    // The ChosenImage at the same index supplies both file paths, and the results
                    // of the two delete calls are ignored.
                    ChosenImage image = images.remove(index);
                    new File(image.getThumbnailPath()).delete();
                    new File(image.getOriginalPath()).delete();
                    
                    // Both path lists lose the same index, which keeps them aligned with
                    // imageBindings and images.
                    originalImagesPaths.remove(index);
                    thumbImagesPaths.remove(index);
                    

                    
                    // Any confirmed removal enables apply, which returns the shortened lists to
                    // the caller.
                    applyBtn.setEnabled(true);
                });

        alert.setNegativeButton(UpdateImagesFragment.this.getString(R.string.lot_image_remove_no),
                new UpdateImagesDismissListener(this));

        alert.create().show();
    }
    
    /**
     * Remove the view once the item is moved out of view
     */
    public class ImageRemoveListener extends AnimatorListenerAdapter {
        /**
         * The row root to detach once its fade has finished.
         */
        public final View row;

        public ImageRemoveListener(View row) {
            super();
            this.row = row;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // If the fade ends after unbind, imagesPool is null and the row is not removed.
            if (imagesPool != null) {
                imagesPool.removeView(row);
            }
        }
    }
}
