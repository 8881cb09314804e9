package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, in the form a data-binding build generates: it hands on to the
 * app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evnonex.selfie_camera.DataBinderMapperImpl());
    }
}
