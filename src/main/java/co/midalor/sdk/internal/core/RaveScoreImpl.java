/*
 * Adapts a stored score record to the public score interface, passing every field through except
 * the position, which a caller can replace locally.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Score;

public class RaveScoreImpl implements RaveScore {

  private Score daoScore;
  private Integer overridePosition;

  public RaveScoreImpl(Score daoScore) {
    this.daoScore = daoScore;
  }

  @Override
  public String getUserRaveId() {
    return daoScore.getUserUuid();
  }

  @Override
  public String getUserDisplayName() {
    return daoScore.getUserDisplayName();
  }

  @Override
  public String getUserPictureUrl() {
    return daoScore.getUserProfileImageUrl();
  }

  @Override
  public Integer getScore() {
    return daoScore.getScore();
  }

  /**
   * A non-null override wins: with a stored position of 7 and overridePosition(3), this returns 3.
   */
  @Override
  public Integer getPosition() {
    return overridePosition != null ? overridePosition : daoScore.getPosition();
  }

  Score getDaoScore() {
    return daoScore;
  }
  
  /**
   * Passing null drops the override and goes back to the stored position.
   */
  public void overridePosition(Integer newPosition) {
    overridePosition = newPosition;
  }
}
