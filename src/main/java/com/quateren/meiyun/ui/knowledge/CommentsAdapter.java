/*
 * Binds a list of TopicComment to rows showing name, content, time, like count, a round avatar and
 * an optional picture. setComments also gathers the usable picture URLs into imageUrls in list
 * order, and a picture tap looks up its index there to open ImagePagerActivity at that image. A
 * like-button tap needs a logged-in user from GlobalManager, or the login screen is opened
 * instead. For the user's own comment a popup offers delete, passed to OndeleteCommentsListener,
 * or a like toggle; other comments toggle at once through dianZan, which changes the model and
 * views before sending the request.
 */
package com.quateren.meiyun.ui.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.TopicComment;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
    /**
     * May be null until a list is given; getCount treats null as empty, while getItem and getView
     * expect a non-null list.
     */
    private List<TopicComment> comments;
    private Context context;
    private OndeleteCommentsListener listener;
    /**
     * Filled only by setComments, so pictures in a list passed only to the constructor find no
     * index here and their taps open nothing.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    public CommentsAdapter(Context c, List<TopicComment> comments) {
        this.context = c;
        this.comments = comments;
    }

    /**
     * The argument must not be null, since the loop below iterates it directly.
     */
    public void setComments(List<TopicComment> comments) {
        this.comments = comments;
        /** 获取图片链接 */
        imageUrls.clear();
        // Skips empty values and the literal text "null"; pictures "a", "", "null", "b" give
        // imageUrls [a, b], indexes 0 and 1.
        for (TopicComment data : comments) {
            if (!TextUtils.isEmpty(data.getPic()) && !data.getPic().equals("null")) {
                imageUrls.add(data.getPic());
            }
        }
        notifyDataSetInvalidated();
    }

    public void setOndeleteCommentsListener(OndeleteCommentsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view is rebound below on each call rather than only on a
        // fresh inflate.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item,
                    null);
        }
        final TextView nameView = (TextView) convertView
                .findViewById(R.id.tv_comment_name);
        final TextView subNameView = (TextView) convertView
                .findViewById(R.id.tv_comment_content);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_reply_time);
        final TextView likeView = (TextView) convertView.findViewById(R.id.tv_like_count);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        final ImageView iv_image_group = (ImageView) convertView
                .findViewById(R.id.ll_image_group);
        /** 答案中评论图片默认不显示 */
        iv_image_group.setVisibility(View.GONE);
        final TopicComment data = comments.get(position);
        nameView.setText(data.getNickname());
        if (TextUtils.isEmpty(data.getContent())) {
            subNameView.setVisibility(View.GONE);
        } else {
            subNameView.setVisibility(View.VISIBLE);
            subNameView.setText(data.getContent());
        }
        timeView.setText(data.getReplyTime());
        // The empty string makes this a String; setText with a bare int would treat the count as a
        // string resource id.
        likeView.setText(data.getLikeCount() + "");
        final View likeBtn = convertView.findViewById(R.id.iv_like_btn);
        // The like background always reflects the model's isLike, so recycled rows do not keep
        // another comment's state.
        likeBtn.setBackgroundResource(data.isLike() ? R.drawable.good_answer_clicked
                : R.drawable.good_answer_unclicked);
        likeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoBean userInfoBean = GlobalManager.getManager().getUserInfoBean();
                // Without a logged-in user, a toast is shown and the login screen opens; the like
                // state is not touched.
                if (userInfoBean == null) {
                    Toast.makeText(context,
                            context.getString(R.string.warning_not_login), Toast.LENGTH_SHORT)
                            .show();
                    context.startActivity(new Intent(context, LoginWithPwdActivity.class));
                } else {
                    // Own comments go through the popup, which also offers delete; others toggle
                    // the like immediately.
                    if (data.isSelf()) {
                        showPopupWindow(likeBtn, data, likeView);
                    } else {
                        dianZan(v, userInfoBean, data, likeView);
                    }
                }
            }
        });
        // On load, the avatar bitmap is replaced by a circular copy from BitmapUtil.
        ImageLoader.getInstance().displayImage(data.getIconUrl(), avatarView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((ImageView) view).setImageBitmap(BitmapUtil.getCircleBitmap(loadedImage));
                    }
                });
        MyLog.i("pic path " + data.getPic() + ",local = " + data.getLocalpic());
        /** 优先显示网络图片，自己的评论可显示本地图片 */
        if (!TextUtils.isEmpty(data.getPic()) && !data.getPic().equals("null")) {
            iv_image_group.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.getPic(), iv_image_group);
        } else {
            if (data.isSelf() && !TextUtils.isEmpty(data.getLocalpic())) {
                iv_image_group.setVisibility(View.VISIBLE);
                // decodeFile returns null for a missing or unreadable file; then the view stays
                // visible but no new bitmap is set.
                Bitmap mBitmap = BitmapFactory.decodeFile(data.getLocalpic());
                if (mBitmap != null) {
                    iv_image_group.setImageBitmap(mBitmap);
                }
            } else {
                iv_image_group.setVisibility(View.GONE);
            }
        }
        iv_image_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // indexOf finds the first matching URL, so duplicate pictures open at their first
                // occurrence. A picture not uploaded yet has no address there and opens nothing.
                int position = imageUrls.indexOf(data.getPic());
                if (position < 0)
                    return;
                imageBrower(position, imageUrls);
            }
        });
        return convertView;
    }

    /**
     * Toggles the like locally first, then sends the new state. Example: isLike false and count 5
     * give the clicked background, isLike true and text "6"; a second tap returns to 5. The
     * request callbacks are empty, so neither outcome changes the local state again.
     */
    private void dianZan(View v, UserInfoBean userInfoBean, final TopicComment data,
            final TextView likeView) {
        MyLog.i("dianzan");
        // The background is chosen from the value before the flip on the next line, so it shows
        // the new state.
        v.setBackgroundResource(!data.isLike() ? R.drawable.good_answer_clicked
                : R.drawable.good_answer_unclicked);
        data.setIsLike(!data.isLike());
        if (data.isLike()) {
            data.setLikeCount(data.getLikeCount() + 1);
            likeView.setText(String.valueOf(data.getLikeCount()));
        } else {
            data.setLikeCount(data.getLikeCount() - 1);
            likeView.setText(String.valueOf(data.getLikeCount()));
        }
        // Sends the comment's topic id and the already flipped isLike value.
        GlobalManager.getManager().getRequestClient()
                .likeComment(userInfoBean, data.getTopicId(), data.isLike(), new IRequestClient.RequestListener() {

                    @Override
                    public void onRequestSucceed(Object obj) {
                    }

                    @Override
                    public void onRequestFailed(int errorNo, String strMsg) {
                    }
                });
    }

    /**
     * The second button reads as unlike or like according to the comment's current isLike.
     */
    private void showPopupWindow(final View likeBtn, final TopicComment data,
            final TextView likeView) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_for_zan, null);
        final TextView deleteBtn = (TextView) view.findViewById(R.id.tv_delete);
        final TextView zanBtn = (TextView) view.findViewById(R.id.tv_zan);
        deleteBtn.setText(context.getString(R.string.comments_delete));
        zanBtn.setText(data.isLike() ? context.getString(R.string.comments_dislike) : context
                .getString(R.string.comments_like));
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons close the popup before acting.
                popupWindow.dismiss();
                // Without a listener, delete only closes the popup; the adapter itself never
                // removes the comment from its list.
                if (listener != null) {
                    listener.onDelete(data);
                }
            }
        });
        zanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Login is checked again at tap time, using the same rule as the row's like
                // button.
                UserInfoBean userInfoBean = GlobalManager.getManager().getUserInfoBean();
                if (userInfoBean == null) {
                    Toast.makeText(context,
                            context.getString(R.string.warning_not_login), Toast.LENGTH_SHORT)
                            .show();
                    context.startActivity(new Intent(context, LoginWithPwdActivity.class));
                } else {
                    dianZan(likeBtn, userInfoBean, data, likeView);
                }
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's own handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.good_pop_bg));
        // Only the vertical screen position of the button is used; x is half the screen width
        // minus a dimension, e.g. 1080 wide with a 120 px dimension gives x = 420.
        int[] location = new int[2];
        likeBtn.getLocationOnScreen(location);
        popupWindow.showAtLocation(likeBtn, Gravity.NO_GRAVITY, MeiyunApplication.screenWidth / 2
                - (int) context.getResources().getDimension(R.dimen.set_record_item_height),
                location[1]);
    }

    /**
     * 打开图片查看器
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        // The viewer receives the full URL list and the start index under the keys "image_urls"
        // and "image_index".
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Implemented by the owner, which decides how a deleted comment is removed and the list
     * refreshed.
     */
    public interface OndeleteCommentsListener {
        void onDelete(TopicComment data);
    }
}
