/*
 * Stand-in for the NetEase IM UI kit's MsgAdapter (the kit is not served): the chat screen's message
 * list. Each message gets the view holder class NimUIKitImpl registered for it (tip, attachment class,
 * else text), built through its (BaseMultiItemFetchLoadAdapter) constructor.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage> {
    private final Container container;
    /** View type n is the holder class at index n. */
    private final List<Class<? extends MsgViewHolderBase>> holderClasses = new ArrayList<>();

    public MsgAdapter(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> holder = NimUIKitImpl.getViewHolder(getItem(position));
        int type = holderClasses.indexOf(holder);
        if (type < 0) {
            holderClasses.add(holder);
            type = holderClasses.size() - 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase item;
        try {
            item = holderClasses.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + holderClasses.get(viewType), e);
        }
        return new Row(item.create(parent), item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Row) holder).item.bind(getItem(position));
    }

    private static final class Row extends RecyclerView.ViewHolder {
        final MsgViewHolderBase item;

        Row(android.view.View view, MsgViewHolderBase item) {
            super(view);
            this.item = item;
        }
    }
}
