/*
 * Builds a product SKU picker as a RecyclerView list with one row per attribute and a final
 * quantity row. The constructor preselects the first option of each attribute and marks every
 * option of an attribute as having an image if any of them has one. Binding an attribute row
 * creates one option view per choice and stores it in mSkuItem. A click on an option updates
 * mSelect, restyles every stored option view from mSelect, and then notifies SKUSelectImpl. The
 * quantity row keeps mQuantity between 1 and the stock count set through setStockCount.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.sylarel.mallbase.utils.CommonUtil;
import com.sylarel.supply.R;
import com.sylarel.supply.http.bean.ProductBean;
import com.sylarel.supply.utils.CLog;

import java.util.List;

public class ProductDetailSelectSkuAdapter extends RecyclerView.Adapter {

    //参数列表
    private List<ProductBean.PfwnVoList> mDatas;
    private Context mContext;
    /**
     * View types: every row except the last is ATTR_VIEW, and the last row is END_VIEW.
     */
    private final int ATTR_VIEW = 0x00;
    private final int END_VIEW = 0x01;
    /**
     * Holds the most recently created quantity-row holder, so getEndHolder returns null until that
     * row has been created.
     */
    private PSEHolder mEndHolder;
    private LayoutInflater mInflater;
    private SKUSelectImpl mSkuImpl;
    /**
     * Tracks the option most recently clicked, or before any click, the last attribute whose first
     * option has an image URL.
     */
    private ProductBean.PfwnVo mLastPfwnVo;
    /**
     * Quantity shown in the end row; the buttons keep it at 1 or more and below or equal to
     * mStockCount.
     */
    private int mQuantity = 1;
    private SparseArray<ProductBean.PfwnVo> mSelect = new SparseArray<>();//选中的item的流水
    /**
     * Option views per attribute row, indexed as [row][option]; initStatus walks this table to
     * restyle selections.
     */
    private SkuSubItemView[][] mSkuItem;
    private SimpleArrayMap<Integer, List<ProductBean.PfwnVo>> mCanSelect = new SimpleArrayMap<>();
    /**
     * Stock stays 0 until setStockCount is called, and while it is 0 the add button only shows the
     * max toast.
     */
    private long mStockCount = 0;

    public ProductDetailSelectSkuAdapter(Context context, List<ProductBean.PfwnVoList> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
        //初始化控制属性item数量 = 属性数量 * 每一个属性内含有的数量
        mSkuItem = new SkuSubItemView[mDatas.size()][0];
        // Each row of mSkuItem starts as an empty array, so initStatus skips an attribute until
        // its row has been bound.
        for (int i = 0; i < mDatas.size(); i++) {
            //初始化每个属性的默认选中索引
            if (!mDatas.get(i).getChild().isEmpty()) {
                mSelect.put(i, mDatas.get(i).getChild().get(0));
                // mLastPfwnVo is overwritten on each pass, so the last attribute with an image on
                // its first option wins.
                if (!CommonUtil.isEmpty(mDatas.get(i).getChild().get(0).getImgUrl())) {
                    mLastPfwnVo = mDatas.get(i).getChild().get(0);
                }
            }
            //判断该属性下是否有图片
            boolean hasImage = false;
            for (ProductBean.PfwnVo pfwnVo : mDatas.get(i).getChild()) {
                if (!CommonUtil.isEmpty(pfwnVo.getImgUrl())) {
                    hasImage = true;
                }
            }

            // Setting the same flag on every option lets all options of one attribute render
            // alike, even those without their own image.
            for (ProductBean.PfwnVo pfwnVo : mDatas.get(i).getChild()) {
                pfwnVo.setHasImage(hasImage);
            }

        }
    }

    public PSEHolder getEndHolder() {
        return mEndHolder;
    }

    public void setStockCount(long stockCount) {
        mStockCount = stockCount;
    }

    public void setSKUSelectImpl(SKUSelectImpl sKUSelectImpl) {
        this.mSkuImpl = sKUSelectImpl;
    }

    /**
     * Returns the live map, keyed by attribute row, so callers see later clicks without calling
     * this again.
     */
    public SparseArray<ProductBean.PfwnVo> getSelectData() {
        return mSelect;
    }


    public List<ProductBean.PfwnVoList> getItemDatas() {
        return mDatas;
    }

    public ProductBean.PfwnVo getLastSelectAttribute() {
        return mLastPfwnVo;
    }

    public int getQuantity() {
        return mQuantity;
    }

    /**
     * Rebinding the end row rewrites et_num from the current mQuantity; the stored quantity is not
     * changed here.
     */
    public void resetQuantity() {
        notifyItemChanged(getItemCount() - 1);
    }


    @Override
    public int getItemViewType(int position) {
        // The extra row from getItemCount is always the last position.
        if (position == getItemCount() - 1) {
            return END_VIEW;
        } else {
            return ATTR_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == END_VIEW) {
            mEndHolder = new PSEHolder(mInflater.inflate(R.layout.layout_detail_attribute_end, parent, false));
            return mEndHolder;
        } else {
            return new PSKUHolder(mInflater.inflate(R.layout.layout_detail_attribute_item, parent, false));
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == END_VIEW) {
            final PSEHolder endHolder = (PSEHolder) holder;
            // Listeners are set again on every bind, so each bind replaces the previous closures
            // on the same holder.
            endHolder.et_num.setText(mQuantity + "");
            endHolder.iv_add.setOnClickListener((v -> {
                if (mQuantity < mStockCount) {
                    mQuantity++;
                    endHolder.et_num.setText(mQuantity + "");
                } else {
                    CommonUtil.showToast(mContext, R.string.select_goods_max);
                }
            }));

            endHolder.iv_reduce.setOnClickListener((v -> {
                if (mQuantity > 1) {
                    mQuantity--;
                    endHolder.et_num.setText(mQuantity + "");
                } else {
                    CommonUtil.showToast(mContext, R.string.quantity_num_cant_reduce);
                }
            }));


            // Returning false lets the EditText still handle the touch itself, for example to
            // place the cursor.
            endHolder.et_num.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    endHolder.et_num.requestFocus();
                    endHolder.et_num.setCursorVisible(true);
                    CommonUtil.showSoftKeyboard(mContext, endHolder.et_num);
                }
                return false;
            });

            endHolder.et_num.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only Enter commits typed text. For example, with a stock of 50, typing 80
                    // sets the quantity to 50 and shows the max toast. Empty text and 0 both
                    // become 1.
                    String numStr = CommonUtil.removeZeroAtStart(endHolder.et_num.getText().toString().trim());
                    if (CommonUtil.isEmpty(numStr)) {
                        mQuantity = 1;
                        endHolder.et_num.setText(1 + "");
                    } else if (numStr.length() < 6) {
                        int num = Integer.parseInt(numStr);
                        if (num == 0) {
                            num = 1;
                        } else if (num >= mStockCount) {
                            num = (int) mStockCount;
                            CommonUtil.showToast(mContext, R.string.select_goods_max);
                        }
                        mQuantity = num;
                        endHolder.et_num.setText(num + "");
                    } else {
                        int num = 100000;
                        if (num >= mStockCount) {
                            num = (int) mStockCount;
                            CommonUtil.showToast(mContext, R.string.select_goods_max);
                        }
                        mQuantity = num;
                        endHolder.et_num.setText("" + num);
                    }
                    CommonUtil.hideSoftKeyboard(mContext, endHolder.et_num);
                    endHolder.et_num.setCursorVisible(false);
                }
                return false;
            });


        } else {
            PSKUHolder attrHolder = (PSKUHolder) holder;
            //局部变量为了方便使用
            attrHolder.tv_item_name.setText(mDatas.get(position).getParent().getProperty());
            List<ProductBean.PfwnVo> itemData = mDatas.get(position).getChild();
            int len = itemData.size();
            SkuSubItemView[] skuView = new SkuSubItemView[len];

            // The preselected option from the constructor, or the last click, is used to mark
            // which new view starts selected.
            ProductBean.PfwnVo currSelect = mSelect.get(position);
            attrHolder.flex_box.removeAllViews();
            //给属性内的sku动态添加holder
            for (int j = 0; j < len; j++) {
                final ProductBean.PfwnVo pfwnVo = itemData.get(j);
                // The layout position given to each option's click listener is the row key used in
                // mSelect.
                SkuSubItemView view = getSkuView(pfwnVo, holder.getLayoutPosition(), currSelect.equals(pfwnVo));
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 25, 10);
                // flex_box was emptied above, so a rebound recycled holder shows each option once.
                attrHolder.flex_box.addView(view, layoutParams);
                skuView[j] = view;
            }
            //保存同类属性的全部view
            mSkuItem[position] = skuView;

        }
    }

    /**
     * Builds one option view whose click stores the choice for its attribute row, restyles every
     * row through initStatus, and then calls setSelectSku if a listener is set.
     */
    public SkuSubItemView getSkuView(final ProductBean.PfwnVo pfwnVo, final int position, boolean isSelect) {
        SkuSubItemView view = new SkuSubItemView(mContext);
        view.setPfwnVoInfo(pfwnVo, pfwnVo.getHasImage(), isSelect);
        view.setOnClickListener(v -> {
            mLastPfwnVo = pfwnVo;
            CLog.Companion.i("position== " + position);
            put(position, pfwnVo);
            initStatus();
            CLog.Companion.i("onClick: mSelect" + mSelect.toString());
            if (mSkuImpl != null) {
                mSkuImpl.setSelectSku();
            }
        });
        return view;
    }


    /**
     * Keeps at most one option per attribute key; clicking the option that is already selected
     * leaves mSelect unchanged.
     */
    public void put(int key, ProductBean.PfwnVo skuBean) {
        ProductBean.PfwnVo bean = mSelect.get(key);
        if (bean == null) {
            mSelect.put(key, skuBean);
        } else {
            if (!bean.equals(skuBean)) {
                mSelect.remove(key);
                mSelect.put(key, skuBean);
            }
        }
    }

    //初始化状态
    private void initStatus() {
        // Each stored view is highlighted only if its option equals that row's selection. A row
        // with no selection has all its options cleared.
        for (int i = 0; i < mSkuItem.length; i++) {
            ProductBean.PfwnVo selected = mSelect.get(i);
            SkuSubItemView[] skuItem = mSkuItem[i];
            for (SkuSubItemView item : skuItem) {
                ProductBean.PfwnVo pfwnVo = item.getPfwnVoInfo();
                if (selected == null) {
                    item.setViewState(false);
                } else {
                    item.setViewState(pfwnVo.equals(selected));
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // One row per attribute plus the quantity row, so an empty attribute list still shows the
        // quantity row.
        return mDatas.size() + 1;
    }


    /**
     * 属性
     */
    class PSKUHolder extends RecyclerView.ViewHolder {
        TextView tv_item_name;
        FlexboxLayout flex_box;

        public PSKUHolder(View itemView) {
            super(itemView);
            flex_box = itemView.findViewById(R.id.flex_box);
            tv_item_name = itemView.findViewById(R.id.tv_item_name);
        }
    }

    /**
     * 数量
     */
    class PSEHolder extends RecyclerView.ViewHolder {
        ImageView iv_reduce, iv_add;
        EditText et_num;

        public PSEHolder(View itemView) {
            super(itemView);
            iv_reduce = itemView.findViewById(R.id.iv_reduce);
            et_num = itemView.findViewById(R.id.et_num);
            iv_add = itemView.findViewById(R.id.iv_add);
        }
    }

    /**
     * Callback fired after every option click, once mSelect and the views are updated.
     */
    interface SKUSelectImpl {
        void setSelectSku();
    }

}
