// Stand-in for the app-level mapper that the data-binding compiler generates in an app:
// it registers this library's mapper, and through it the mappers that it depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ai.alredor.capture.sdk.DataBinderMapperImpl());
  }
}
