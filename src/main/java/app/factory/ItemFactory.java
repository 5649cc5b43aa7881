package app.factory;

import android.content.Context;

import k5.a_2;
import r2.b_2;

public final class ItemFactory
  implements b_2<DataItem>
{
  private final a_2<Context> contextProvider;
  private final a_2<String> nameProvider;
  private final a_2<Integer> valueProvider;
  
  public ItemFactory(a_2<Context> contextProvider, a_2<String> nameProvider, a_2<Integer> valueProvider)
  {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.valueProvider = valueProvider;
  }
  
  public static ItemFactory create(a_2<Context> contextProvider, a_2<String> nameProvider, a_2<Integer> valueProvider)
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
    // Each call reads all three providers again and builds a new DataItem. The Integer from
    // valueProvider is unboxed, so a null value there throws NullPointerException.
    return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.valueProvider.get().intValue());
  }
}
