/*
 * Runnable that reads a result array for its group from Screens, through query then close when
 * Screens is open, otherwise through queryWith with "0", and sets owner.status to 1 when the first
 * element is "0", otherwise 2.
 */
package unnamed;

final class ResultTask implements Runnable {
   private final int index;
  private Navigator owner;

  ResultTask(Navigator owner, int groupIndex) {
        this.owner = owner;
        int group = groupIndex;
        this.index = group;
    }
public final void run() {
        if(Screens.isOpen()) {
        	int group = this.index;
        	String[] arr = Screens.query(group);
          Screens.close();
          	if("0".equals(arr[0])) {
          		owner.status = 1;
          	}else{
          		owner.status = 2;
          	}
          return;
        }
      	int group = this.index;
      	String[] arr = Screens.queryWith(group, "0");
        
      	if("0".equals(arr[0])) {
      		owner.status = 1;
      	}else{
      		owner.status = 2;
      	}
      }
  
 }
