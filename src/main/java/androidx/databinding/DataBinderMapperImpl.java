package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads by this name; an Android build generates it. It
 * registers the app's mapper, which brings in the SDK's and the adapters' through
 * collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.norvatra.clinics.doctor.DataBinderMapperImpl());
  }
}
