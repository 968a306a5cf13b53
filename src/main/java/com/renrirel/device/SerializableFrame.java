package com.renrirel.device;

import java.io.Serializable;

/**
 * 报文接口
 *
 */
public interface SerializableFrame extends Serializable {
  
}
