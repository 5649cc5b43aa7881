/*
 * A Dagger factory that builds a DataItem from a context, a name and an int value. get() reads one
 * value from each provider per call and passes them to newInstance, so every call builds a new
 * DataItem. create is a static alternative to the constructor.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ItemFactory
  implements Factory<DataItem>
{
  private final Provider<Context> contextProvider;
  private final Provider<String> nameProvider;
  private final Provider<Integer> valueProvider;
  
  public ItemFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> valueProvider)
  {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.valueProvider = valueProvider;
  }
  
  public static ItemFactory create(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> valueProvider)
  {
    return new ItemFactory(contextProvider, nameProvider, valueProvider);
  }
  
  public static DataItem newInstance(Context context, String name, int value)
  {
    return new DataItem(context, name, value);
  }
  
  @Override
  public DataItem get()
  {
    // The Integer from valueProvider is unboxed to int here, so a null value throws
    // NullPointerException.
    return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.valueProvider.get());
  }
}
