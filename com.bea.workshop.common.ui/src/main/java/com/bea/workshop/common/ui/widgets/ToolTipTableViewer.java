package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.ui.util.ThreadUtil;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class can be used to have a tool tip appear in table cells. Associate a provider with this
 * table viewer to provide the contents to show.
 *
 */
public class ToolTipTableViewer extends TableViewer
{

  /**
   * Name of data link from table label to item selected.
   */
  private static final String TOOLTIP_ITEM_LINK = "_TABLEITEM";

  /**
   * Name of data item for widget name.
   */
  private static final String NAME = "name";

  /**
   * Widget Name for shell.
   */
  public static final String WIDGET_NAME_TOOLTIPSHELL =
    "ToolTipTableViewer.ToolTipShell";

  /**
   * Listener for table events.
   *
   */
  private class TableListener implements Listener
  {

    /**
     * Tool tip window shell.
     */
    private Shell _toolTipShell = null;

    /**
     * Last tool tip label.
     */
    private Label _toolTipLabel = null;

    /**
     * Current table item.
     */
    private TableItem _currentItem = null;

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(final Event event)
    {
      // The tip lives in _toolTipShell. MouseHover creates it, and dispose, key presses, clicks or
      // leaving the hovered cell remove it.
      final Table table = getTable();

      switch (event.type)
      {

      // Any dispose, key press or click closes an open tip. closeShell also clears the item and
      // label, so the next hover starts from nothing.
      case SWT.Dispose:
        // fall through case..
      case SWT.KeyDown:
        // fall through case..
      case SWT.MouseDown:
        if (_toolTipShell != null)
        {
          closeShell();
        }
        break;

      case SWT.MouseMove:
        if ((_toolTipShell != null) && !_toolTipShell.isDisposed())
        {
          // The hovered item can be disposed while its tip is open, for example by a viewer
          // refresh, so a stale item closes the tip.
          if ((_currentItem == null) || _currentItem.isDisposed())
          {
            closeShell();
          }
          else
          {
            // Only the column 0 bounds of the hovered row are tested. A move outside that
            // rectangle closes the tip.
            final Rectangle rect = _currentItem.getBounds(0);
            if (!rect.contains(event.x, event.y))
            {
              closeShell();
            }
          }
        }
        break;

      case SWT.MouseHover:
        // Item which user is hovering over
        _currentItem = table.getItem(new Point(event.x, event.y));

        // Hovering below the last row gives a null item. _currentItem is still overwritten with
        // null, so the next MouseMove closes any open tip.
        if (_currentItem != null)
        {

          //
          // Close existing shell
          //
          if ((_toolTipShell != null) && !_toolTipShell.isDisposed())
          {
            // The old shell is disposed directly instead of through closeShell, because every
            // field is reassigned just below.
            _toolTipShell.dispose();
          }

          //
          // Create an empty shell
          //
          _toolTipShell =
            new Shell(table.getDisplay(), SWT.ON_TOP | SWT.TOOL);
          _toolTipShell.setLayout(new FillLayout());
          _toolTipShell.setData(NAME, WIDGET_NAME_TOOLTIPSHELL);

          //
          // Add widgets to shell using system colors to match the current OS
          // theme
          //
          final Display tableDisplay = table.getDisplay();
          _toolTipLabel = new Label(_toolTipShell, SWT.NONE);
          final Color infoForeground =
            tableDisplay.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
          _toolTipLabel.setForeground(infoForeground);
          final Color infoBackground =
            tableDisplay.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
          _toolTipLabel.setBackground(infoBackground);

          //
          // Link the label to the hovered item
          //
          _toolTipLabel.setData(TOOLTIP_ITEM_LINK, _currentItem);

          //
          // Get column
          //
          final ScrollBar hBar = table.getHorizontalBar();
          final int hOffset = hBar.getSelection();
          // Walks the column widths to find the column under the pointer. Example: no
          // scrolling, widths 100 and 80, x 150 gives column 1. A point past the last column gives
          // the column count.
          final int tableRelativeX = event.x + hOffset;
          int columnNumber = 0;
          int nextMin = 0;
          for (final TableColumn nextCol : table.getColumns())
          {
            final int nextMax = nextMin + nextCol.getWidth();
            // With >=, a point exactly on a column's right edge counts as that column.
            if (nextMax >= tableRelativeX)
            {
              break;
            }
            ++columnNumber;
            nextMin = nextMax;
          }

          //
          // Get text for tool tip
          //
          final Object data = _currentItem.getData();
          // Here columnNumber can equal the number of columns, or 0 for a table with no columns.
          // The provider must accept both.
          final String toolTipText =
            _provider.getToolTipText(data, columnNumber);

          _toolTipLabel.setText(toolTipText);
          // Leaving the tip or clicking it disposes the shell.
          final LabelListener labelListener = new LabelListener();
          _toolTipLabel.addListener(SWT.MouseExit, labelListener);
          _toolTipLabel.addListener(SWT.MouseDown, labelListener);

          //
          // Compute size of label
          //
          final Point size = _toolTipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

          //
          // Position near current mouse location
          //
          final Point pt = table.toDisplay(event.x, event.y);

          //
          // Wait to show tool tip till we have it.
          //
          _toolTipShell.setBounds(pt.x + 14, pt.y + 14, size.x, size.y);
          // The shell is shown only after its text, size and position are set, so it never appears
          // empty or misplaced.
          _toolTipShell.setVisible(true);
        }
        break;

      default:
        break;
      }

    }

    /**
     * Dispose tool tip shell.
     */
    private void closeShell()
    {
      // A second call does nothing.
      if (_toolTipShell != null)
      {
        _toolTipShell.dispose();
        _toolTipShell = null;
        _toolTipLabel = null;
        _currentItem = null;
      }
    }
  }

  /**
   * Table listener used to handle tool tip.
   */
  private final TableListener _tableListener;

  /**
   * Listener used on the label of modify tool tip.
   *
   */
  private class LabelListener implements Listener
  {
    /**
     * Handle a selection event on a tool tip element.
     *
     * @param event the event.
     */
    @Override
	public void handleEvent(final Event event)
    {
      // This listener is only added to tip labels, so the cast holds.
      final Label label = (Label) event.widget;
      final Shell shell = label.getShell();
      final Table table = getTable();
      switch (event.type)
      {

      case SWT.MouseDown:
        final Event mouseEvent = new Event();

        //
        // Make sure item is selected when the tool tip is clicked.
        //
        mouseEvent.item =
          (TableItem) label.getData(TOOLTIP_ITEM_LINK);

        // Setting the selection from code does not fire SWT.Selection. The event is sent by hand
        // so viewer listeners see the click.
        table.setSelection(new TableItem[]
        {(TableItem) mouseEvent.item});
        table.notifyListeners(SWT.Selection, mouseEvent);
        // fall through
      case SWT.MouseExit:
        // Falls through, so a click also closes the tip. TableListener keeps the disposed shell,
        // and its isDisposed checks handle that.
        shell.dispose();
        break;

      default:
        break;

      }
    }

  }

  /**
   * Provider for tool tip text.
   */
  private IToolTipProvider _provider;

  /**
   * Constructor.
   *
   * @param table the table to supply mouse events for.
   * @param provider provider for tool tips.
   */
  public ToolTipTableViewer(final Table table, final IToolTipProvider provider)
  {
    super(table);
    // The provider is checked only when assertions are enabled. Without them a null provider fails
    // on the first hover.
    assert provider != null;
    this._provider = provider;

    table.setToolTipText("");

    _tableListener = new TableListener();
    table.addListener(SWT.Dispose, _tableListener);
    table.addListener(SWT.KeyDown, _tableListener);
    table.addListener(SWT.MouseDown, _tableListener);
    table.addListener(SWT.MouseMove, _tableListener);
    table.addListener(SWT.MouseHover, _tableListener);
  }

  /**
   * Dispose of tool tip in a safe context.
   */
  public void closeToolTipShell()
  {
    // This may be called from any thread. The shell is only touched on the UI thread.
    ThreadUtil.ensureRunOnUIThread(new Runnable()
      {
        @Override
		public void run()
    {
      _tableListener.closeShell();
    }
  });
  }
}
