/*
 * Forwards each execute() call to onAction on the owner's current target field.
 */
package unnamed;

final class ForwardingActionListener implements ActionListener  {
  
  private ListenerHost owner;
  
  ForwardingActionListener(ListenerHost owner) {
    this.owner = owner;
  }
  
  @Override
  public final void execute() {
    owner.target.onAction();
  }
  
}
