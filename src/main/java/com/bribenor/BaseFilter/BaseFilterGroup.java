package com.bribenor.BaseFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A chain of filters: every filter but the last is a pre-pass drawn into an intermediate
 * framebuffer by the render, and the last one (the main filter) draws onto the target. The same
 * filter object may stand in the chain more than once.
 */
public class BaseFilterGroup extends BaseFilter {
    private final List<BaseFilter> mBaseFilters = new ArrayList<>();
    private boolean mGroupInitialized;

    public BaseFilterGroup() {
    }

    public void addBaseFilter(BaseFilter baseFilter) {
        if (baseFilter != null) {
            mBaseFilters.add(baseFilter);
        }
    }

    public BaseFilter getMainBaseFilter() {
        return mBaseFilters.isEmpty() ? null : mBaseFilters.get(mBaseFilters.size() - 1);
    }

    public int getPreBaseFiltersSize() {
        return Math.max(0, mBaseFilters.size() - 1);
    }

    public BaseFilter getPreBaseFilter(int index) {
        return mBaseFilters.get(index);
    }

    private LinkedHashSet<BaseFilter> distinctFilters() {
        return new LinkedHashSet<>(mBaseFilters);
    }

    @Override
    public int init(BaseFilterListener listener) {
        if (mGroupInitialized) {
            return 0;
        }
        mListener = listener;
        for (BaseFilter filter : distinctFilters()) {
            if (filter.init(listener) < 0) {
                return -1;
            }
        }
        onInit();
        mGroupInitialized = !mBaseFilters.isEmpty();
        return mGroupInitialized ? 0 : -1;
    }

    /** The group has no program of its own; its filters are built in init(). */
    @Override
    public void onInit() {
    }

    @Override
    public boolean isInitialized() {
        return mGroupInitialized;
    }

    @Override
    public void release() {
        for (BaseFilter filter : distinctFilters()) {
            filter.release();
        }
        mGroupInitialized = false;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (BaseFilter filter : distinctFilters()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks();
    }

    /** Drawing a group directly draws its main filter. */
    @Override
    public void onDraw(int textureId, FloatBuffer position, FloatBuffer textureCoordinate) {
        runPendingOnDrawTasks();
        BaseFilter main = getMainBaseFilter();
        if (main != null) {
            main.onDraw(textureId, position, textureCoordinate);
        }
    }
}
