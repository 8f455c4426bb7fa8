// Stand-in for the androidx data binding runtime, written for this project: inflates a layout and
// returns its binding, made by the app's mapper (<package>.DataBinderMapperImpl) or, when that
// knows no binding for the layout, by the mappers it depends on.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBinderMapper mapper;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Attached, inflate returns the parent: the layout's root is the child it just added.
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        DataBinderMapper appMapper = mapper(inflater.getContext().getPackageName());
        ViewDataBinding binding = appMapper.getDataBinder(null, root, layoutId);
        for (DataBinderMapper dependency : appMapper.collectDependencies()) {
            if (binding == null) {
                binding = dependency.getDataBinder(null, root, layoutId);
            }
        }
        return (T) binding;
    }

    private static synchronized DataBinderMapper mapper(String packageName) {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(packageName + ".DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data binder mapper in " + packageName, e);
            }
        }
        return mapper;
    }
}
