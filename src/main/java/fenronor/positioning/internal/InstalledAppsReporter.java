package fenronor.positioning.internal;

import android.content.Context;

import java.util.ArrayList;

public final class InstalledAppsReporter
{
  public AppsListener listener;
  public boolean active = false;
  public InstalledPackagesDb scanner;
  private Context context;

  public InstalledAppsReporter(Context context)
  {
    this.context = context;
  }

  public final void notifyInstalledApps()
  {
    if(!this.active)
    {
      ;
    }

    else {
      ArrayList<Integer> packageIds = this.scanner.refreshPackageIds(this.context.getPackageManager());
      if ((packageIds.isEmpty() ? 66 : 93) == 93) {
        this.listener.onAppsChanged(packageIds);
      }
    }
  }

  public final void setActive(boolean enabled)
  {
    if(this.active || !enabled)
    {
      ;
    }
    else
    {
      this.active = enabled;
      this.notifyInstalledApps();
    }

    if(this.active && !enabled)
    {
      if((this.scanner == null ? 80 : 11) == 80)
      {
        ;
      }

      else
      {
        this.scanner.recreateTable();
        this.active = enabled;
      }
    }
  }

  public interface AppsListener
  {
    void onAppsChanged(ArrayList<Integer> packageIds);
  }
}
